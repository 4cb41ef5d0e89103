/*
 * Registers the codecs for fifteen global loot modifiers in NeoForge's loot modifier serializer
 * registry under the "exfilcraft" namespace. Each entry pairs a registry name with the static
 * CODEC of one modifier class. A loot modifier data file that names a type by one of these ids is
 * decoded with the matching codec into that modifier. The class itself holds no logic, and all
 * loot changes live in the modifier classes.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.loot.AncientCityLootModifier;
import com.renrito.exfilcraft.loot.ArcheologyShardModifier;
import com.renrito.exfilcraft.loot.EndCityLootModifier;
import com.renrito.exfilcraft.loot.FactionBountyLootModifier;
import com.renrito.exfilcraft.loot.MineshaftDiscModifier;
import com.renrito.exfilcraft.loot.RaidDayLootModifier;
import com.renrito.exfilcraft.loot.RaidGlobalLootModifier;
import com.renrito.exfilcraft.loot.RemoveInfinityModifier;
import com.renrito.exfilcraft.loot.RemoveLodestoneModifier;
import com.renrito.exfilcraft.loot.RemoveMendingModifier;
import com.renrito.exfilcraft.loot.RemoveRiptideModifier;
import com.renrito.exfilcraft.loot.ReplaceTreasureMapModifier;
import com.renrito.exfilcraft.loot.ReplaceVanillaShieldModifier;
import com.renrito.exfilcraft.loot.RuinedPortalKeyModifier;
import com.renrito.exfilcraft.loot.SupplyManifestModifier;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Global loot modifier serializer registrations.
 */
public final class ModLootModifiers {

    private ModLootModifiers() {}

    /**
     * The key comes from NeoForgeRegistries.Keys rather than vanilla Registries because this
     * registry belongs to NeoForge. It must be declared above the entries, since static fields
     * initialise in order and the register calls below would otherwise see null.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "exfilcraft");

    /**
     * The string passed to register is the id that data files refer to. Renaming one here breaks
     * any modifier file still using the old id, while renaming the Java field does not.
     */
    public static final Supplier<MapCodec<RaidDayLootModifier>> RAID_DAY_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("raid_day_loot", () -> RaidDayLootModifier.CODEC);

    public static final Supplier<MapCodec<RuinedPortalKeyModifier>> RUINED_PORTAL_KEY =
            LOOT_MODIFIER_SERIALIZERS.register("ruined_portal_key", () -> RuinedPortalKeyModifier.CODEC);

    public static final Supplier<MapCodec<RaidGlobalLootModifier>> RAID_GLOBAL_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("raid_global_loot", () -> RaidGlobalLootModifier.CODEC);

    public static final Supplier<MapCodec<FactionBountyLootModifier>> FACTION_BOUNTY_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("faction_bounty_loot", () -> FactionBountyLootModifier.CODEC);

    /**
     * The four "remove_" entries each register a distinct codec class, so each one is a separate
     * type id that a data file must name on its own.
     */
    public static final Supplier<MapCodec<RemoveLodestoneModifier>> REMOVE_LODESTONE =
            LOOT_MODIFIER_SERIALIZERS.register("remove_lodestone", () -> RemoveLodestoneModifier.CODEC);

    /**
     * The two "replace_" entries register separate codecs, and their ids stand on their own just
     * like the others.
     */
    public static final Supplier<MapCodec<ReplaceTreasureMapModifier>> REPLACE_TREASURE_MAP =
            LOOT_MODIFIER_SERIALIZERS.register("replace_treasure_map", () -> ReplaceTreasureMapModifier.CODEC);

    public static final Supplier<MapCodec<ReplaceVanillaShieldModifier>> REPLACE_VANILLA_SHIELD =
            LOOT_MODIFIER_SERIALIZERS.register("replace_vanilla_shield", () -> ReplaceVanillaShieldModifier.CODEC);

    public static final Supplier<MapCodec<RemoveMendingModifier>> REMOVE_MENDING =
            LOOT_MODIFIER_SERIALIZERS.register("remove_mending", () -> RemoveMendingModifier.CODEC);

    public static final Supplier<MapCodec<RemoveRiptideModifier>> REMOVE_RIPTIDE =
            LOOT_MODIFIER_SERIALIZERS.register("remove_riptide", () -> RemoveRiptideModifier.CODEC);

    public static final Supplier<MapCodec<RemoveInfinityModifier>> REMOVE_INFINITY =
            LOOT_MODIFIER_SERIALIZERS.register("remove_infinity", () -> RemoveInfinityModifier.CODEC);

    /**
     * Each lambda returns the class's existing static CODEC. The codec is only read when the
     * registry asks for the value, and the same instance comes back on every call.
     */
    public static final Supplier<MapCodec<AncientCityLootModifier>> ANCIENT_CITY_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("ancient_city_loot", () -> AncientCityLootModifier.CODEC);

    public static final Supplier<MapCodec<ArcheologyShardModifier>> ARCHEOLOGY_SHARD =
            LOOT_MODIFIER_SERIALIZERS.register("archeology_shard", () -> ArcheologyShardModifier.CODEC);

    public static final Supplier<MapCodec<MineshaftDiscModifier>> MINESHAFT_DISC =
            LOOT_MODIFIER_SERIALIZERS.register("mineshaft_disc", () -> MineshaftDiscModifier.CODEC);

    public static final Supplier<MapCodec<EndCityLootModifier>> END_CITY_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("end_city_loot", () -> EndCityLootModifier.CODEC);

    /**
     * Last of the fifteen registrations. A new modifier needs its own register call here with a
     * unique id, because reusing an id would clash within this namespace.
     */
    public static final Supplier<MapCodec<SupplyManifestModifier>> SUPPLY_MANIFEST =
            LOOT_MODIFIER_SERIALIZERS.register("supply_manifest", () -> SupplyManifestModifier.CODEC);
}
