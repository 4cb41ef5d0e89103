/*
 * Boots the mod once through the shared host and inspects what it put in the registries. The
 * checks cover start-up failures, uniqueness and namespace of every deferred entry, and exact or
 * minimum contents of several registries. They also cover potion effects and durations, the
 * lumberjack's job site, pots, signs and tree features. The last two tests build the mod's
 * creative tabs and run the vanilla-tab handler on hand-made events to check item placement. ours
 * is the shared filter that reduces a registry to the paths of this mod's entries.
 */
package com.renrito.exfilcraft.registry;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start-up: what booting the mod puts in the registries, and the creative tabs built from them. */
class RegistrationTest {
    /**
     * Static and set once in boot, because every test reads the same booted state.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Reduces a registry to the paths of keys under the "exfilcraft" namespace, for comparison
     * with plain strings.
     */
    private static Set<String> ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("exfilcraft"))
                .map(Identifier::getPath).collect(Collectors.toSet());
    }

    @Test
    void bootRegistersEveryEntryOnceUnderTheModNamespace() {
        // Fails if boot recorded any failure while constructing the mod, handling RegisterEvent or
        // registering an entry; the failure list is built into the message only on failure.
        assertTrue(host.failures().stream().noneMatch(f -> f.step().equals("construct ExfilCraft")
                || f.step().equals("RegisterEvent") || f.step().startsWith("register @")), host.failures()::toString);
        List<DeferredRegister<?>> registers = List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModBlockEntities.BLOCK_ENTITIES,
                ModDataComponents.COMPONENTS, ModEffects.EFFECTS, ModPotions.POTIONS, ModMenus.MENUS,
                ModFeatures.FEATURES, ModAttachments.ATTACHMENTS, ModCreativeTabs.TABS, ModPoiTypes.POI_TYPES,
                ModRecipeBookCategories.CATEGORIES, ModLootModifiers.LOOT_MODIFIER_SERIALIZERS);
        // For each register, every holder must resolve to a non-null value, no id may repeat, and
        // every id must sit in the mod's namespace.
        for (DeferredRegister<?> register : registers) {
            List<Identifier> ids = new ArrayList<>();
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                ids.add(holder.getId());
                assertNotNull(holder.get(), holder.getId()::toString);
            }
            // A set drops duplicates, so a size mismatch means some id was registered twice.
            assertEquals(ids.size(), new HashSet<>(ids).size(), "an id twice in " + register.getRegistryName());
            assertTrue(ids.stream().allMatch(id -> id.getNamespace().equals("exfilcraft")), ids::toString);
        }
        assertTrue(ours(BuiltInRegistries.BLOCK).size() >= 630);
        // Every planks or log block must also exist as an item with the same path.
        assertTrue(ours(BuiltInRegistries.ITEM).containsAll(ours(BuiltInRegistries.BLOCK).stream()
                .filter(p -> p.endsWith("_planks") || p.endsWith("_log")).toList()), "block items");
        assertEquals(Set.of("suffocating", "stunned", "contract_faction", "contract_bounty", "frozen", "wanted",
                "silence", "flying", "afk", "unburdened"), ours(BuiltInRegistries.MOB_EFFECT));
        assertEquals(Set.of("fossil_menu", "repairsmith", "disenchant", "disenchant_rod", "disenchant_bow",
                "enchant_bench", "auction_trade", "fletching", "table_saw", "kiln", "backpack",
                "plot_villager_equipment"), ours(BuiltInRegistries.MENU));
        assertEquals(Set.of("fletching_arrows", "fletching_bolts", "kiln_blocks", "kiln_misc"),
                ours(BuiltInRegistries.RECIPE_BOOK_CATEGORY));
        assertEquals(Set.of("fish_trap", "table_saw"), ours(BuiltInRegistries.POINT_OF_INTEREST_TYPE));
        assertEquals(83, ours(BuiltInRegistries.FEATURE).size());
        assertTrue(ours(BuiltInRegistries.BLOCK_ENTITY_TYPE).containsAll(Set.of("extraction_activator",
                "charged_tnt", "runic_portal_stone", "kiln", "reward_chest", "reward_anchor", "end_reward_chest",
                "deep_dark_reward_chest", "ender_reward_chest", "village_reward_chest", "mother_cache",
                "nether_chest", "backpack", "rusty_chest", "air_drop_crate", "golem_poppy", "fish_trap",
                "minis_pedestal", "patterned_bed", "vault_door", "sculk_jaws", "villager_fossil", "sus_block")),
                ours(BuiltInRegistries.BLOCK_ENTITY_TYPE)::toString);
        assertTrue(ours(BuiltInRegistries.DATA_COMPONENT_TYPE).containsAll(Set.of("treasure_target", "blades_spent",
                "contract_owner", "backpack_mark", "mini_owner", "atlas_explored", "atlas_total", "quest_item")));
    }

    @Test
    void potionsCarryTheirEffectForTheirDuration() {
        // Each row is a potion path and its duration in seconds; the expected tick count is
        // seconds times 20.
        Object[][] expected = {{"silence", 90}, {"long_silence", 180}, {"deep_silence", 135},
                {"long_deep_silence", 300}, {"flying", 15}, {"long_flying", 20}, {"deep_flying", 25},
                {"long_deep_flying", 30}};
        // Exactly eight potions, so the table covers every one the mod registers.
        assertEquals(8, ours(BuiltInRegistries.POTION).size());
        for (Object[] row : expected) {
            Potion potion = BuiltInRegistries.POTION.getValue(Identifier.fromNamespaceAndPath("exfilcraft", (String) row[0]));
            MobEffectInstance effect = potion.getEffects().get(0);
            // The family comes from the suffix, so "long_deep_silence" must carry the "silence"
            // effect.
            String family = ((String) row[0]).endsWith("silence") ? "silence" : "flying";
            // assertAll runs both checks and reports each failure under the potion's name.
            assertAll((String) row[0],
                    () -> assertEquals((int) row[1] * 20, effect.getDuration()),
                    () -> assertEquals(Identifier.fromNamespaceAndPath("exfilcraft", family),
                            BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value())));
        }
    }

    @Test
    void lumberjackWorksOnlyAtTheTableSaw() {
        var lumberjack = BuiltInRegistries.VILLAGER_PROFESSION.getValue(ModVillagerProfessions.LUMBERJACK);
        var poi = BuiltInRegistries.POINT_OF_INTEREST_TYPE;
        var saw = poi.wrapAsHolder(ModPoiTypes.TABLE_SAW.get());
        var trap = poi.wrapAsHolder(ModPoiTypes.FISH_TRAP.get());
        // The table saw is both the lumberjack's held and acquirable job site, while the fish trap
        // can never be acquired.
        assertTrue(lumberjack.heldJobSite().test(saw));
        assertTrue(lumberjack.acquirableJobSite().test(saw));
        assertFalse(lumberjack.acquirableJobSite().test(trap));
    }

    @Test
    void saplingsAreWiredIntoPotsAndSignsIntoVanillaSignTypes() {
        // The flower pot's map runs from a plant's id to its potted block; each sapling must map
        // to a block named "potted_" plus its path.
        var pots = ((FlowerPotBlock) Blocks.FLOWER_POT).getFullPotsView();
        for (String sapling : List.of("lacugrove_sapling", "dragon_tree_sapling", "baobab_sapling")) {
            Identifier id = Identifier.fromNamespaceAndPath("exfilcraft", sapling);
            assertTrue(pots.containsKey(id), sapling);
            assertEquals("potted_" + sapling, BuiltInRegistries.BLOCK.getKey(pots.get(id).get()).getPath());
        }
        Set<String> signs = BlockEntityType.SIGN.getValidBlocks().stream().map(b -> BuiltInRegistries.BLOCK.getKey(b))
                .filter(id -> id.getNamespace().equals("exfilcraft")).map(Identifier::getPath).collect(Collectors.toSet());
        Set<String> hanging = BlockEntityType.HANGING_SIGN.getValidBlocks().stream().map(b -> BuiltInRegistries.BLOCK.getKey(b))
                .filter(id -> id.getNamespace().equals("exfilcraft")).map(Identifier::getPath).collect(Collectors.toSet());
        // 62 standing and 62 hanging sign blocks must be valid for the vanilla sign block
        // entities; the standing set may not include any hanging sign.
        assertEquals(62, signs.size(), signs::toString);
        assertEquals(62, hanging.size(), hanging::toString);
        assertTrue(signs.stream().allMatch(p -> p.endsWith("_sign") && !p.contains("hanging")), signs::toString);
        assertEquals(14, Blocks.TORCHFLOWER.defaultBlockState().getLightEmission());
        assertEquals(14, Blocks.POTTED_TORCHFLOWER.defaultBlockState().getLightEmission());
    }

    @Test
    void saplingFamiliesMapToTreeFeatures() {
        for (String family : List.of("dragon_tree", "helix_tree", "lacugrove", "pythadendron", "lucernia", "tenanea",
                "umbrella_tree", "mossy_glowshroom")) {
            // treeFor returns a supplier for each listed family, and that supplier must yield a
            // feature; for a vanilla family such as oak it returns null.
            assertNotNull(ModFeatures.treeFor(family).get(), family);
        }
        assertEquals(null, ModFeatures.treeFor("oak"));
        assertEquals(Identifier.fromNamespaceAndPath("exfilcraft", "nether/tree/brim_willow"),
                ModFeatures.ruSaplingFeature("brimwood").identifier());
        // ruSaplingFeature maps a family to its feature key and throws for a family it does not
        // know.
        assertThrows(IllegalArgumentException.class, () -> ModFeatures.ruSaplingFeature("oak"));
    }

    // ---- creative tabs ----

    private static List<ItemStack> tab(ResourceKey<CreativeModeTab> key) {
        // buildContents fills the tab's display items from the given parameters; the copy is a
        // snapshot of that build.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key);
        tab.buildContents(params());
        return List.copyOf(tab.getDisplayItems());
    }

    private static CreativeModeTab.ItemDisplayParameters params() {
        // No feature flags, the permissions flag set, and built-in registry access with the
        // dynamic registries.
        return new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true, RegistryAccess.builtInWithDynamic());
    }

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

    @Test
    void modTabsHoldTheirContentAndDivertEggsAndFood() {
        List<ItemStack> main = tab(key("exfilcraft"));
        // The main tab must hold the tier 1 key but no golem spawn egg and no item with a food
        // component, since those are diverted elsewhere.
        assertTrue(main.stream().anyMatch(s -> s.is(ModItems.TIER_1_KEY.get())));
        assertFalse(main.stream().anyMatch(s -> s.is(ModItems.ENRAGED_GOLEM_EGG.get())), "egg stays out of the main tab");
        assertFalse(main.stream().anyMatch(s -> s.has(net.minecraft.core.component.DataComponents.FOOD)), "food diverted");
        List<ItemStack> minis = tab(key("minis"));
        // The minis tab starts with the mini ender dragon, ends with the pedestal and has more
        // than seven entries.
        assertTrue(minis.get(0).is(ModItems.MINI_ENDER_DRAGON.get()));
        assertTrue(minis.get(minis.size() - 1).is(ModItems.MINIS_PEDESTAL.get()));
        assertTrue(minis.size() > 7);
        assertFalse(tab(key("capes_and_banners")).isEmpty());
    }

    @Test
    void vanillaTabsGetWeaponsBesideTheirVanillaEquivalentAndDivertedEggs() {
        CreativeModeTab combat = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.COMBAT);
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(combat, CreativeModeTabs.COMBAT, params());
        // The netherite sword sits at index 0 and the bow at index 1 before the handler runs.
        event.accept(new ItemStack(Items.NETHERITE_SWORD));
        event.accept(new ItemStack(Items.BOW));
        ModVanillaTabs.onBuildTabContents(event);
        List<ItemStack> entries = event.getEntries();
        // The handler inserts the echo sword and then the enderite sword directly after the
        // netherite sword, pushing the bow back.
        assertTrue(entries.get(1).is(ModItems.ECHO_SWORD.get()), entries.get(1)::toString);
        assertTrue(entries.get(2).is(ModItems.ENDERITE_SWORD.get()));
        BuildCreativeModeTabContentsEvent eggs = new BuildCreativeModeTabContentsEvent(
                BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.SPAWN_EGGS), CreativeModeTabs.SPAWN_EGGS, params());
        // The diverted golem egg must arrive in the vanilla spawn-egg tab.
        ModVanillaTabs.onBuildTabContents(eggs);
        assertTrue(eggs.getEntries().stream().anyMatch(s -> s.is(ModItems.ENRAGED_GOLEM_EGG.get())));
    }
}
