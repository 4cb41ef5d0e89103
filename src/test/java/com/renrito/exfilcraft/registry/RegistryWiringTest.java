package com.renrito.exfilcraft.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.dimension.DeepDarkChunkGenerator;
import com.renrito.exfilcraft.dimension.NoStructureChunkGenerator;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.CapeTiers;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.loot.SilverfishLootEntry;
import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;
import com.renrito.exfilcraft.schematic.trait.condition.PlayersNearbyCondition;
import com.renrito.exfilcraft.worldgen.inject.RuSlopeCondition;
import com.renrito.exfilcraft.worldgen.inject.SetSpawnWeightBiomeModifier;
import com.renrito.exfilcraft.worldgen.ru.BioshroomFoliagePlacer;
import com.renrito.exfilcraft.worldgen.ru.HangingVinesDecorator;
import com.renrito.exfilcraft.worldgen.ru.RandomizedGroundCoverStateProvider;
import com.renrito.exfilcraft.worldgen.ru.RedwoodTrunkPlacer;
import com.renrito.exfilcraft.worldgen.ru.WillowRootPlacer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Registration the boot test leaves open: codecs and tree placers, wood types, key holders and two creative tabs. */
class RegistryWiringTest {
    @BeforeAll
    static void boot() {
        Host.shared();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("exfilcraft", path);
    }

    private static Set<String> ours(Registry<?> registry) {
        return registry.keySet().stream().filter(i -> i.getNamespace().equals("exfilcraft"))
                .map(Identifier::getPath).collect(Collectors.toSet());
    }

    @Test
    void worldgenAndLootCodecsAndTreePlacersSitUnderTheirIds() {
        assertSame(NoStructureChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.getValue(id("no_structure")));
        assertSame(DeepDarkChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.getValue(id("deep_dark")));
        assertSame(SetSpawnWeightBiomeModifier.CODEC,
                NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getValue(id("set_spawn_weight")));
        assertSame(RuSlopeCondition.CODEC, BuiltInRegistries.MATERIAL_CONDITION.getValue(id("slope")));
        assertSame(PlayersNearbyCondition.MAP_CODEC, BuiltInRegistries.LOOT_CONDITION_TYPE.getValue(id("players_nearby")));
        assertSame(SilverfishLootEntry.MAP_CODEC, BuiltInRegistries.LOOT_POOL_ENTRY_TYPE.getValue(id("silverfish")));
        assertTrue(ours(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS).containsAll(Set.of("raid_day_loot",
                "ruined_portal_key", "raid_global_loot", "faction_bounty_loot", "remove_lodestone",
                "replace_treasure_map", "replace_vanilla_shield", "remove_mending", "remove_riptide",
                "remove_infinity", "ancient_city_loot", "archeology_shard", "mineshaft_disc")));

        assertEquals(Set.of("bioshroom", "fancy_pine", "magnolia", "maple", "redwood", "skinny_pine", "willow"),
                ours(BuiltInRegistries.FOLIAGE_PLACER_TYPE));
        assertEquals(Set.of("magnolia", "redwood"), ours(BuiltInRegistries.TRUNK_PLACER_TYPE));
        assertEquals(Set.of("magnolia", "willow"), ours(BuiltInRegistries.ROOT_PLACER_TYPE));
        assertEquals(Set.of("attached_to_logs", "hanging_vines", "place_on_ground"),
                ours(BuiltInRegistries.TREE_DECORATOR_TYPE));
        assertSame(BioshroomFoliagePlacer.TYPE, BuiltInRegistries.FOLIAGE_PLACER_TYPE.getValue(id("bioshroom")));
        assertSame(RedwoodTrunkPlacer.TYPE, BuiltInRegistries.TRUNK_PLACER_TYPE.getValue(id("redwood")));
        assertSame(WillowRootPlacer.TYPE, BuiltInRegistries.ROOT_PLACER_TYPE.getValue(id("willow")));
        assertSame(HangingVinesDecorator.TYPE, BuiltInRegistries.TREE_DECORATOR_TYPE.getValue(id("hanging_vines")));
        assertSame(RandomizedGroundCoverStateProvider.TYPE,
                BuiltInRegistries.BLOCK_STATE_PROVIDER_TYPE.getValue(id("randomized_ground_cover")));
    }

    @Test
    void everyWoodFamilyHasItsOwnTypeAndItsSignsAndDoorsUseIt() {
        Set<String> families = WoodType.values().keySet().stream().filter(n -> n.startsWith("exfilcraft:"))
                .collect(Collectors.toSet());
        assertEquals(32, families.size(), families::toString);
        assertTrue(families.contains("exfilcraft:rotten"));
        assertSame(ModWoodTypes.woodType("maple").setType(), ModWoodTypes.setType("maple"));
        List<String> wrong = new ArrayList<>();
        int signs = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier key = BuiltInRegistries.BLOCK.getKey(block);
            if (!key.getNamespace().equals("exfilcraft")) continue;
            String name = block instanceof SignBlock sign ? sign.type().name()
                    : block instanceof DoorBlock door ? door.type().name() : null;
            if (name == null || key.getPath().equals("rusty_door")) continue; // (an iron door, no wood)
            signs += block instanceof SignBlock ? 1 : 0;
            String family = name.substring(name.indexOf(':') + 1);
            if (!name.startsWith("exfilcraft:") || !key.getPath().startsWith(family + "_")) wrong.add(key.getPath() + "->" + name);
        }
        assertTrue(signs >= 62 * 2, "signs: " + signs);
        assertEquals(List.of(), wrong);
    }

    @Test
    void aBrokenWallSignDropsItsSignItem() {
        ServerPlayer p = RegistryAreaWorld.onOverworld(Host.shared().login("wallSignBreaker", false));
        ServerLevel level = Host.shared().server().overworld();
        BlockPos pos = new BlockPos(3, 65, -3);
        for (Block wall : List.of(ModBlocks.wallSignOf("maple"), ModBlocks.wallHangingSignOf("maple"))) {
            assertTrue(Hands.breaks(p, level, pos, wall.defaultBlockState()));
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
            String want = BuiltInRegistries.BLOCK.getKey(wall).getPath().replace("wall_", "");
            assertTrue(drops.stream().anyMatch(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath()
                    .equals(want)), want + " in " + drops);
            drops.forEach(ItemEntity::discard);
        }
    }

    @Test
    void keyHoldersNameTheDataFilesAndLevelsTheModShips() throws IllegalAccessException {
        List<String> missing = new ArrayList<>();
        for (Class<?> holder : List.of(ModDamageTypes.class, ModEnchantments.class, ModItemTags.class)) {
            for (Field field : holder.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                Object value = field.get(null);
                String file = value instanceof ResourceKey<?> key
                        ? "data/exfilcraft/" + (key.registry().equals(Registries.DAMAGE_TYPE.identifier())
                        ? "damage_type/" : "enchantment/") + key.identifier().getPath() + ".json"
                        : value instanceof TagKey<?> tag ? "data/exfilcraft/tags/item/" + tag.location().getPath() + ".json"
                        : null;
                if (file != null && RegistryWiringTest.class.getClassLoader().getResource(file) == null) missing.add(file);
            }
        }
        for (var type : List.of(ModDimensions.HOME_TYPE, ModDimensions.LOBBY_TYPE, ModDimensions.RAID_TYPE,
                ModDimensions.RAID_NETHER_TYPE, ModDimensions.RAID_END_TYPE, ModDimensions.RAID_DEEPDARK_TYPE)) {
            String file = "data/exfilcraft/dimension_type/" + type.identifier().getPath() + ".json";
            if (RegistryWiringTest.class.getClassLoader().getResource(file) == null) missing.add(file);
        }
        assertEquals(List.of(), missing);

        UUID owner = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        ResourceKey<Level> home = ModDimensions.homeLevelKey(owner);
        assertTrue(ModDimensions.isHomeLevel(home));
        assertEquals(owner, ModDimensions.homeOwner(home));
        assertNull(ModDimensions.homeOwner(ResourceKey.create(Registries.DIMENSION, id("home_x"))));
        assertNull(ModDimensions.homeOwner(Level.OVERWORLD));
        ResourceKey<Level> deep = ModDimensions.raidLevelKey(ModDimensions.DEEP_DARK_MAP_ID);
        assertTrue(ModDimensions.isRaidLevel(deep) && ModDimensions.isDeepDarkLevel(deep));
        assertFalse(ModDimensions.isNetherRaidLevel(deep) || ModDimensions.isEndRaidLevel(deep));
        assertFalse(ModDimensions.isRaidLevel(ModDimensions.templateLevelKey("village")));
        assertFalse(ModDimensions.isLobbyLevel(ModDimensions.raidLevelKey("lobby")));
        assertTrue(ModDimensions.isLobbyLevel(ModDimensions.lobbyLevelKey()));
    }

    private static List<ItemStack> tab(String path) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, id(path)));
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true,
                RegistryAccess.builtInWithDynamic()));
        return List.copyOf(tab.getDisplayItems());
    }

    @Test
    void theSchematicsTabListsSealedSchematicsThenOneTemplatePerAllowedPairingAndTier() {
        List<ItemStack> items = tab("schematics");
        int sealed = Schematics.allSealed().size();
        int expected = 0;
        for (TraitCondition cond : TraitRolls.allConditions().values()) {
            for (TraitStat stat : TraitRolls.allStats().values()) {
                if (!stat.unconditional() || cond.constant()) expected += stat.tiers().size();
            }
        }
        assertTrue(expected > 0, "trait rolls loaded");
        assertEquals(sealed + expected, items.size());
        for (ItemStack template : items.subList(sealed, items.size())) {
            RolledTrait rolled = template.get(ModDataComponents.ROLLED_TRAIT.get());
            TraitStat stat = TraitRolls.allStats().get(rolled.statId());
            TraitCondition cond = TraitRolls.allConditions().get(rolled.conditionId());
            assertTrue(!stat.unconditional() || cond.constant(), rolled::toString);
            assertEquals(rolled.tier(), template.get(ModDataComponents.SCHEMATIC_TIER.get()));
        }
    }

    @Test
    void theCapesTabHoldsEveryFactionTierCapeAndNoHiddenCape() {
        Set<Item> items = tab("capes_and_banners").stream().map(ItemStack::getItem).collect(Collectors.toSet());
        for (Faction faction : Faction.values()) {
            for (int tier = 0; tier <= CapeTiers.count(); tier++) {
                Item cape = ModItems.capeFor(faction, tier);
                if (cape != null) assertTrue(items.contains(cape), faction + " " + tier);
            }
        }
        int hidden = 0;
        for (CosmeticCapes.Cape cape : CosmeticCapes.all()) {
            boolean shown = items.contains(CosmeticCapes.itemFor(cape));
            assertEquals(!CosmeticCapes.isHidden(cape), shown, cape.id());
            hidden += CosmeticCapes.isHidden(cape) ? 1 : 0;
        }
        assertTrue(hidden > 0, "some capes are hidden");
    }

    @Test
    void whatSurvivesDeathIsSavedAndWhatTheClientShowsIsSynced() {
        java.util.Map<String, net.neoforged.neoforge.attachment.AttachmentType<?>> types = new java.util.HashMap<>();
        for (var holder : ModAttachments.ATTACHMENTS.getEntries()) types.put(holder.getId().getPath(), holder.get());
        Set<String> kept = types.entrySet().stream().filter(e -> e.getValue().copyOnDeath()).map(java.util.Map.Entry::getKey)
                .collect(Collectors.toSet());
        assertEquals(Set.of("home_data", "safe_pocket", "cape_slot", "armor_cosmetics", "player_metrics", "quest_journal"), kept);
        assertTrue(kept.stream().allMatch(k -> types.get(k).isSerializable()), "a copied attachment needs a serializer");
        Set<String> synced = types.entrySet().stream().filter(e -> e.getValue().streamCodec() != null)
                .map(java.util.Map.Entry::getKey).collect(Collectors.toSet());
        assertEquals(Set.of("safe_pocket", "cape_slot", "armor_cosmetics", "stealth", "wanted", "soul_burn"), synced);
        assertFalse(types.get("boss_damagers").isSerializable(), "boss damagers are server-only");
        assertTrue(types.get("held_death").isSerializable() && !types.get("held_death").copyOnDeath());

        var pocket = new com.renrito.exfilcraft.data.SafePocketData(true, false,
                List.of(new ItemStack(net.minecraft.world.item.Items.DIAMOND, 3)));
        var json = com.renrito.exfilcraft.data.SafePocketData.MAP_CODEC.codec()
                .encodeStart(com.mojang.serialization.JsonOps.INSTANCE, pocket).getOrThrow();
        var back = com.renrito.exfilcraft.data.SafePocketData.MAP_CODEC.codec()
                .parse(com.mojang.serialization.JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(1, back.unlockedCount());
        assertEquals(2, back.items.size());
        assertTrue(back.items.get(0).is(net.minecraft.world.item.Items.DIAMOND) && back.items.get(0).getCount() == 3);
        assertTrue(back.items.get(1).isEmpty());
    }
}
