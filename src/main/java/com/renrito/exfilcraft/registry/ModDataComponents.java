package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.data.RaidSurvey;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every id string below is stored with the item stacks that carry it, so renaming one drops that
 * value from existing items. The persistent codec sets the saved form and the stream codec the
 * network form, and both must describe the same value type. The flags are Booleans, so a component
 * set to false is still present, and a has() check and a get() check can disagree. Owner and
 * category fields are plain strings, and Codec.STRING accepts any text, including empty.
 */
public final class ModDataComponents {
    private ModDataComponents() {}

    /**
     * registerComponentType gives each lambda a fresh builder. A holder's get() fails until the
     * data component registry has fired.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "exfilcraft");

    /** A treasure target position stored on the item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> TREASURE_TARGET =
            COMPONENTS.registerComponentType("treasure_target",
                    b -> b.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));

    /** A banner's dye color. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DyeColor>> BANNER_COLOR =
            COMPONENTS.registerComponentType("banner_color",
                    b -> b.persistent(DyeColor.CODEC).networkSynchronized(DyeColor.STREAM_CODEC));

    /** Marks a decorative display prop. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> DISPLAY_PROP =
            COMPONENTS.registerComponentType("display_prop",
                    b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    // --- Schematic attributes ---

    /** The schematic's trait id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SCHEMATIC_TRAIT =
            COMPONENTS.registerComponentType("schematic_trait",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The treasure category id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SCHEMATIC_CATEGORY =
            COMPONENTS.registerComponentType("schematic_category",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The trait resolved at roll time (saved only, not synced). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RolledTrait>> ROLLED_TRAIT =
            COMPONENTS.registerComponentType("rolled_trait", b -> b.persistent(RolledTrait.CODEC));

    /** The schematic's tier. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SCHEMATIC_TIER =
            COMPONENTS.registerComponentType("schematic_tier",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** How many uses of this schematic have been spent. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SCHEMATIC_USES_SPENT =
            COMPONENTS.registerComponentType("schematic_uses_spent",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Counts spent blades. Codec.INT accepts any int, and this registration does not keep the
     * count at or above zero. VAR_INT sends small non-negative values compactly, for example 3 in
     * one byte, while any negative value takes five bytes.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BLADES_SPENT =
            COMPONENTS.registerComponentType("blades_spent",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    // --- Decipher scroll ---

    /** The chosen category on a decipher scroll. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DECIPHER_CATEGORY =
            COMPONENTS.registerComponentType("decipher_category",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The scroll's tier. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DECIPHER_TIER =
            COMPONENTS.registerComponentType("decipher_tier",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Identify tool: its level. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> IDENTIFY_LEVEL =
            COMPONENTS.registerComponentType("identify_level",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Identify tool: the chosen category. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> IDENTIFY_CATEGORY =
            COMPONENTS.registerComponentType("identify_category",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The contract owner's id, as a string. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> CONTRACT_OWNER =
            COMPONENTS.registerComponentType("contract_owner",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The contract owner's name. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> CONTRACT_OWNER_NAME =
            COMPONENTS.registerComponentType("contract_owner_name",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The bounty window span. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BOUNTY_WINDOW =
            COMPONENTS.registerComponentType("bounty_window",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** The bounty's faction id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> BOUNTY_FACTION =
            COMPONENTS.registerComponentType("bounty_faction",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** A post-raid survey waiting for the player's answer. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RaidSurvey>> PENDING_SURVEY =
            COMPONENTS.registerComponentType("pending_survey",
                    b -> b.persistent(RaidSurvey.CODEC).networkSynchronized(RaidSurvey.STREAM_CODEC));

    /** An atlas's explored-cell count; ATLAS_TOTAL holds the total. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ATLAS_EXPLORED =
            COMPONENTS.registerComponentType("atlas_explored",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Holds the total cells for an atlas and pairs with ATLAS_EXPLORED. The two are stored
     * independently, so explored above total, or a total of zero, is not ruled out here. A ratio
     * such as 12 explored of 48 giving 25 percent is only sound once total has been checked to be
     * above zero.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ATLAS_TOTAL =
            COMPONENTS.registerComponentType("atlas_total",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    // --- Quest and trade flags ---

    /** Marks a quest item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> QUEST_ITEM =
            COMPONENTS.registerComponentType("quest_item",
                    b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /** Marks an item as not tradable. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> NO_TRADE =
            COMPONENTS.registerComponentType("no_trade",
                    b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /** The mini's owner, as a string. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> MINI_OWNER =
            COMPONENTS.registerComponentType("mini_owner",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The death-backpack mark. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DeathBackpack.Mark>>
            BACKPACK_MARK = COMPONENTS.registerComponentType("backpack_mark",
            b -> b.persistent(DeathBackpack.Mark.CODEC).networkSynchronized(DeathBackpack.Mark.STREAM_CODEC));

    /** The wanted-head info stamped on a head item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WantedHead.Info>>
            WANTED_HEAD = COMPONENTS.registerComponentType("wanted_head",
            b -> b.persistent(WantedHead.Info.CODEC).networkSynchronized(WantedHead.Info.STREAM_CODEC));

    /** The wanted contract's info. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WantedContract.Info>>
            WANTED_CONTRACT = COMPONENTS.registerComponentType("wanted_contract",
            b -> b.persistent(WantedContract.Info.CODEC).networkSynchronized(WantedContract.Info.STREAM_CODEC));

    /** Marks an item as bounty-eligible (saved only, not synced). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>>
            BOUNTY_ELIGIBLE = COMPONENTS.registerComponentType("bounty_eligible",
            b -> b.persistent(Codec.BOOL));

    /** The armour skin a skin template or a skinned piece carries. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARMOR_SKIN =
            COMPONENTS.registerComponentType("armor_skin",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The armour slot a skin template fits, by slot name. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARMOR_SKIN_SLOT =
            COMPONENTS.registerComponentType("armor_skin_slot",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The id of the player a skin template is bound to, as a string. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARMOR_SKIN_OWNER =
            COMPONENTS.registerComponentType("armor_skin_owner",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The name of the player a skin template is bound to. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARMOR_SKIN_OWNER_NAME =
            COMPONENTS.registerComponentType("armor_skin_owner_name",
                    b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));
}
