/*
 * Adds this mod's items to vanilla creative tabs as each tab is built. The per-tab methods put
 * weapons, tools, materials and the kiln right after vanilla anchor items through after(), which
 * falls back to appending when an anchor is missing. blocksAndGoods then runs for every tab and
 * fills only the vanilla home tabs with block-section items, which blockHome sorts, and with
 * diverted items, which divertedHome sorts. oursOnly uses the same divertedHome test as a filter,
 * so any item that test sends to a vanilla tab is dropped from the output it wraps.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.item.AmmoCatalog;
import com.renrito.exfilcraft.item.AmmoVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Registers our items and blocks into VANILLA creative tabs, right next to their nearest
 * equivalents (hatchets and other weapons by the axes, templates by the smithing template).
 *
 * Everything is added with PARENT_AND_SEARCH_TABS, so it shows both in its vanilla tab
 * and in the search tab.
 */
public final class ModVanillaTabs {
    /**
     * Holds only static members and is never instantiated.
     */
    private ModVanillaTabs() {
    }

    /**
     * At most one per-tab method runs for a given tab key. blocksAndGoods then runs
     * unconditionally and returns at once for tabs outside VANILLA_HOMES, such as COMBAT.
     */
    public static void onBuildTabContents(BuildCreativeModeTabContentsEvent event) {
        // No early return: blocksAndGoods runs for every tab, after the per-tab insertions.

        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            combat(event);
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            tools(event);
        } else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            ingredients(event);
        } else if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            functional(event);
        }
        blocksAndGoods(event);
    }

    /**
     * Call order matters here. The generated untipped ammo is anchored on the echo arrow, which
     * only exists in the tab after the SPECTRAL_ARROW call has inserted it; with the order
     * reversed, that anchor is missing and after() would append the ammo at the end instead.
     */
    private static void combat(BuildCreativeModeTabContentsEvent e) {
        after(e, Items.NETHERITE_SWORD,
                ModItems.ECHO_SWORD.get(), ModItems.ENDERITE_SWORD.get());
        after(e, Items.NETHERITE_SPEAR,
                ModItems.ECHO_SPEAR.get(), ModItems.ENDERITE_SPEAR.get());
        after(e, Items.NETHERITE_AXE,
                ModItems.WOODEN_HATCHET.get(), ModItems.STONE_HATCHET.get(),
                ModItems.COPPER_HATCHET.get(), ModItems.IRON_HATCHET.get(),
                ModItems.GOLDEN_HATCHET.get(), ModItems.DIAMOND_HATCHET.get(),
                ModItems.NETHERITE_HATCHET.get(), ModItems.ECHO_HATCHET.get(),
                ModItems.ENDERITE_HATCHET.get(),
                ModItems.WOODEN_DAGGER.get(), ModItems.STONE_DAGGER.get(),
                ModItems.COPPER_DAGGER.get(), ModItems.IRON_DAGGER.get(),
                ModItems.GOLDEN_DAGGER.get(), ModItems.DIAMOND_DAGGER.get(),
                ModItems.NETHERITE_DAGGER.get(), ModItems.ECHO_DAGGER.get(),
                ModItems.ENDERITE_DAGGER.get(),
                ModItems.WOODEN_GREATSWORD.get(), ModItems.STONE_GREATSWORD.get(),
                ModItems.COPPER_GREATSWORD.get(), ModItems.IRON_GREATSWORD.get(),
                ModItems.GOLDEN_GREATSWORD.get(), ModItems.DIAMOND_GREATSWORD.get(),
                ModItems.NETHERITE_GREATSWORD.get(), ModItems.ECHO_GREATSWORD.get(),
                ModItems.ENDERITE_GREATSWORD.get(),
                ModItems.WOODEN_WARHAMMER.get(), ModItems.STONE_WARHAMMER.get(),
                ModItems.COPPER_WARHAMMER.get(), ModItems.IRON_WARHAMMER.get(),
                ModItems.GOLDEN_WARHAMMER.get(), ModItems.DIAMOND_WARHAMMER.get(),
                ModItems.NETHERITE_WARHAMMER.get(), ModItems.ECHO_WARHAMMER.get(),
                ModItems.ENDERITE_WARHAMMER.get(),
                ModItems.WOODEN_BOOMERANG.get(), ModItems.STONE_BOOMERANG.get(),
                ModItems.COPPER_BOOMERANG.get(), ModItems.IRON_BOOMERANG.get(),
                ModItems.GOLDEN_BOOMERANG.get(), ModItems.DIAMOND_BOOMERANG.get(),
                ModItems.NETHERITE_BOOMERANG.get(), ModItems.ECHO_BOOMERANG.get(),
                ModItems.ENDERITE_BOOMERANG.get());
        after(e, Items.SHIELD,
                ModItems.WOODEN_SHIELD.get(), ModItems.STONE_SHIELD.get(),
                ModItems.COPPER_SHIELD.get(), ModItems.IRON_SHIELD.get(),
                ModItems.GOLDEN_SHIELD.get(), ModItems.DIAMOND_SHIELD.get(),
                ModItems.NETHERITE_SHIELD.get(), ModItems.ECHO_SHIELD.get(),
                ModItems.ENDERITE_SHIELD.get());
        after(e, Items.NETHERITE_BOOTS,
                ModItems.ECHO_HELMET.get(), ModItems.ECHO_CHESTPLATE.get(),
                ModItems.ECHO_LEGGINGS.get(), ModItems.ECHO_BOOTS.get(),
                ModItems.ENDERITE_HELMET.get(), ModItems.ENDERITE_CHESTPLATE.get(),
                ModItems.ENDERITE_LEGGINGS.get(), ModItems.ENDERITE_BOOTS.get());
        after(e, Items.NETHERITE_HORSE_ARMOR,
                ModItems.ECHO_HORSE_ARMOR.get(), ModItems.ENDERITE_HORSE_ARMOR.get());
        after(e, Items.WOLF_ARMOR,
                ModItems.LEATHER_WOLF_ARMOR.get(), ModItems.COPPER_WOLF_ARMOR.get(),
                ModItems.IRON_WOLF_ARMOR.get(), ModItems.GOLDEN_WOLF_ARMOR.get(),
                ModItems.DIAMOND_WOLF_ARMOR.get(), ModItems.NETHERITE_WOLF_ARMOR.get(),
                ModItems.ECHO_WOLF_ARMOR.get(), ModItems.ENDERITE_WOLF_ARMOR.get());
        after(e, Items.NETHERITE_NAUTILUS_ARMOR,
                ModItems.ECHO_NAUTILUS_ARMOR.get(), ModItems.ENDERITE_NAUTILUS_ARMOR.get());

        // Demolition / archery - next to vanilla TNT and the bows.
        after(e, Items.TNT, ModItems.CHARGED_TNT.get());
        after(e, Items.CROSSBOW,
                ModItems.ECHO_BOW.get(), ModItems.ECHO_CROSSBOW.get(),
                ModItems.ECHO_STAFF.get());
        // This chain yields spectral arrow, bolt, spectral bolt, echo arrow, quiver. The later
        // insert after the echo arrow then places the untipped ammo between the echo arrow and the
        // quiver.
        after(e, Items.SPECTRAL_ARROW,
                ModItems.BOLT.get(), ModItems.SPECTRAL_BOLT.get(),
                ModItems.ECHO_ARROW.get(), ModItems.QUIVER.get());

        // Tipped bolt and reinforced tipped arrow: one entry per enabled potion.
        potionVariants(e, ModItems.TIPPED_BOLT.get());
        // potionVariants appends with accept rather than inserting, so these stacks land at the
        // current end of the tab in call order.
        potionVariants(e, ModItems.REINFORCED_TIPPED_ARROW.get());

        // Generated ammo: the untipped variants right after the echo arrow, then the
        // potion variants of the tipped ones.
        List<Item> untipped = new ArrayList<>();
        // Keeps the catalog's order among the untipped variants. If none exist, the array is empty
        // and after() adds nothing.
        for (AmmoVariant v : AmmoCatalog.GENERATED) {
            if (!v.tipped()) {
                untipped.add(ModItems.ammo(v));
            }
        }
        after(e, ModItems.ECHO_ARROW.get(), untipped.toArray(Item[]::new));
        // Each tipped variant contributes one stack per enabled potion, appended after the tipped
        // bolt and reinforced tipped arrow stacks.
        for (AmmoVariant v : AmmoCatalog.GENERATED) {
            if (v.tipped()) {
                potionVariants(e, ModItems.ammo(v));
            }
        }
    }

    private static void tools(BuildCreativeModeTabContentsEvent e) {
        // Utility tools: next to the netherite implements.
        after(e, Items.NETHERITE_HOE,
                ModItems.ECHO_SHOVEL.get(), ModItems.ECHO_PICKAXE.get(),
                ModItems.ECHO_TOOL_AXE.get(), ModItems.ECHO_HOE.get(),
                ModItems.ENDERITE_SHOVEL.get(), ModItems.ENDERITE_PICKAXE.get(),
                ModItems.ENDERITE_AXE.get(), ModItems.ENDERITE_HOE.get());
    }

    private static void functional(BuildCreativeModeTabContentsEvent e) {
        after(e, Items.SMOKER, ModItems.KILN.get());
    }

    private static void ingredients(BuildCreativeModeTabContentsEvent e) {
        // Materials after the netherite ingot, upgrade templates after the netherite template.
        after(e, Items.NETHERITE_INGOT,
                ModItems.WARDEN_HEART.get(), ModItems.ECHO_INGOT.get(), ModItems.DRAGON_HEART.get(),
                ModItems.ENDERITE_INGOT.get(), ModItems.HANDLE.get());
        after(e, Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE,
                ModItems.ECHO_UPGRADE_TEMPLATE.get(),
                ModItems.ENDERITE_UPGRADE_TEMPLATE.get());
    }

    /**
     * Adds nothing when the event's holder lookup has no potion registry. Potions disabled under
     * the event's feature flags are skipped, and each remaining potion yields one stack of the
     * item carrying that potion's contents.
     */
    private static void potionVariants(BuildCreativeModeTabContentsEvent e, Item item) {
        e.getParameters().holders().lookup(Registries.POTION).ifPresent(reg ->
                reg.listElements()
                        .filter(h -> h.value().isEnabled(e.getFlags()))
                        .map(h -> PotionContents.createItemStack(item, h))
                        .forEach(s -> e.accept(s, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS)));
    }

    /** Inserts the items, in order, immediately after the anchor (asked for once, then chained). */
    private static void after(BuildCreativeModeTabContentsEvent e, Item anchor, Item... items) {
        // at starts as the anchor and moves forward to each inserted stack, so the items keep
        // their given order. For example, after(A, x, y) gives A, x, y rather than A, y, x.
        ItemStack at = new ItemStack(anchor);
        boolean anchored = true;
        for (Item item : items) {
            ItemStack stack = new ItemStack(item);
            // Once an insert has failed, anchored stays false and every later item goes straight
            // to accept.
            if (anchored) {
                try {
                    e.insertAfter(at, stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
                    at = stack;
                    continue;
                } catch (IllegalArgumentException missing) {
                    anchored = false; // anchor absent in this tab - append the rest instead
                }
            }
            e.accept(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    // A source of block tab contents and the vanilla tab its unmatched items fall back to.
    private record Section(Consumer<CreativeModeTab.Output> contents, ResourceKey<CreativeModeTab> fallback) {
    }

    /**
     * List order sets the order in which section items reach a tab. The fallback is used only when
     * blockHome finds no better match for a stack.
     */
    private static final List<Section> BLOCK_SECTIONS = List.of(
            new Section(ModCreativeTabs::endTerrain, CreativeModeTabs.NATURAL_BLOCKS),
            new Section(ModCreativeTabs::endFlora, CreativeModeTabs.NATURAL_BLOCKS),
            new Section(ModCreativeTabs::endWood, CreativeModeTabs.BUILDING_BLOCKS),
            new Section(ModCreativeTabs::ruWood, CreativeModeTabs.BUILDING_BLOCKS),
            new Section(ModCreativeTabs::ruFlora, CreativeModeTabs.NATURAL_BLOCKS),
            new Section(ModCreativeTabs::boats, CreativeModeTabs.TOOLS_AND_UTILITIES),
            new Section(ModCreativeTabs::archeology, CreativeModeTabs.BUILDING_BLOCKS));

    // Vanilla tabs that receive block sections and diverted items.
    private static final Set<ResourceKey<CreativeModeTab>> VANILLA_HOMES = Set.of(
            CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.NATURAL_BLOCKS,
            CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.TOOLS_AND_UTILITIES,
            CreativeModeTabs.FOOD_AND_DRINKS, CreativeModeTabs.INGREDIENTS,
            CreativeModeTabs.SPAWN_EGGS);

    // Spawn eggs, mob buckets and food always go to their own vanilla tab; block items
    // follow their id suffix (building/natural/functional), and anything unmatched keeps
    // the fallback tab of its section.
    private static void blocksAndGoods(BuildCreativeModeTabContentsEvent e) {
        final ResourceKey<CreativeModeTab> tab = e.getTabKey();
        // Only the seven home tabs receive block sections or diverted items.
        if (!VANILLA_HOMES.contains(tab)) {
            return;
        }
        // Collect first, then accept in the order the sections list them.
        List<ItemStack> wanted = new ArrayList<>();
        // Each section writes into a throwaway output that keeps only stacks whose home is the tab
        // being built. The section's visibility argument is ignored, and all kept stacks are added
        // with PARENT_AND_SEARCH_TABS below.
        for (Section s : BLOCK_SECTIONS) {
            s.contents().accept((st, vis) -> {
                if (blockHome(st, s.fallback()) == tab) {
                    wanted.add(st);
                }
            });
        }
        // Diverted items from the exfilcraft tab contents (spawn eggs, mob buckets, food).
        ModCreativeTabs.exfilcraftContents(e.getParameters(), (st, vis) -> {
            // Uses divertedHome rather than blockHome, so only spawn eggs, mob buckets and food
            // come over from the exfilcraft contents.
            if (divertedHome(st) == tab) {
                wanted.add(st);
            }
        });
        for (ItemStack st : wanted) {
            e.accept(st, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /** Wraps a tab's output so only items without a diverted home pass. */
    public static CreativeModeTab.Output oursOnly(CreativeModeTab.Output out) {
        // Stacks with a diverted home are dropped. All others reach the wrapped output with their
        // visibility unchanged.
        return (stack, vis) -> {
            if (divertedHome(stack) == null) {
                out.accept(stack, vis);
            }
        };
    }

    /** Vanilla tab an item is diverted to, null if it stays on its own tab. */
    private static ResourceKey<CreativeModeTab> divertedHome(ItemStack stack) {
        // Checked in this order, so a stack that is both a spawn egg and food goes to SPAWN_EGGS.
        if (isSpawnEgg(stack)) {
            return CreativeModeTabs.SPAWN_EGGS;
        }
        // Mob buckets are sent to TOOLS_AND_UTILITIES, ahead of the food check.
        if (stack.getItem() instanceof MobBucketItem) {
            return CreativeModeTabs.TOOLS_AND_UTILITIES;
        }
        return stack.has(DataComponents.FOOD) ? CreativeModeTabs.FOOD_AND_DRINKS : null;
    }

    /**
     * Used by both divertedHome and blockHome, so the enraged golem egg is placed the same way as
     * real SpawnEggItems on both paths.
     */
    private static boolean isSpawnEgg(ItemStack stack) {
        // The enraged golem egg counts as a spawn egg too.
        return stack.getItem() instanceof SpawnEggItem
                || stack.is(ModItems.ENRAGED_GOLEM_EGG.get());
    }

    /**
     * Spawn egg and food checks come first and apply to any item. Non-block items then keep the
     * section fallback, and block items are matched on their id path.
     */
    private static ResourceKey<CreativeModeTab> blockHome(ItemStack st, ResourceKey<CreativeModeTab> fallback) {
        Item item = st.getItem();
        if (isSpawnEgg(st)) {
            return CreativeModeTabs.SPAWN_EGGS;
        }
        if (st.has(DataComponents.FOOD)) {
            return CreativeModeTabs.FOOD_AND_DRINKS;
        }
        if (!(item instanceof BlockItem)) {
            return fallback;
        }
        // Only the path of the registry key is tested; the namespace plays no part.
        String id = BuiltInRegistries.ITEM.getKey(item).getPath();
        // anything with "vase" anywhere in its id is functional
        if (id.contains("vase")) {
            return CreativeModeTabs.FUNCTIONAL_BLOCKS;
        }
        // The first matching list wins, so list order (functional, then natural, then building)
        // decides ties. For example, maple_sign is functional, maple_leaves natural and
        // maple_planks building.
        for (String s : FUNCTIONAL_SUFFIXES) {
            if (id.endsWith(s)) return CreativeModeTabs.FUNCTIONAL_BLOCKS;
        }
        for (String s : NATURAL_SUFFIXES) {
            if (id.endsWith(s)) return CreativeModeTabs.NATURAL_BLOCKS;
        }
        for (String s : BUILDING_SUFFIXES) {
            if (id.endsWith(s)) return CreativeModeTabs.BUILDING_BLOCKS;
        }
        return fallback;
    }

    // signs, lighting, storage and workstations read as functional
    private static final List<String> FUNCTIONAL_SUFFIXES = List.of(
            "_hanging_sign", "_sign", "_lantern", "_torch", "_campfire", "_chest", "_barrel", "_ladder",
            "_bookshelf", "_vase", "_table", "_saw", "_bell", "_lamp", "_candle", "_pot");

    /**
     * Natural matches are tested before BUILDING_SUFFIXES, so an id ending in _grass_block or
     * _bioshroom_block goes to NATURAL_BLOCKS even though it also ends in _block.
     */
    private static final List<String> NATURAL_SUFFIXES = List.of(
            "_leaves", "_sapling", "_mushroom", "_fungus", "_flower", "_flowers", "_sprout", "_sprouts",
            "_vine", "_vines", "_roots", "_ore", "_dirt", "_soil", "_sand", "_gravel", "_coral", "_coral_fan",
            "_lichen", "_litter", "_kelp", "_seagrass", "_seed", "_seeds", "_fossil", "_fossil_head",
            "_fossil_body", "_podzol", "_mud", "_moss", "_moss_cover", "_nylium", "_mycelium", "_grass",
            "_grass_block", "_bioshroom_block", "_bioshroom_stem", "_cap", "_hymenophore");

    /**
     * "_block" is the broadest suffix and is tried last. A block id that matches no list at all
     * keeps its section's fallback tab.
     */
    private static final List<String> BUILDING_SUFFIXES = List.of(
            "_planks", "_stairs", "_slab", "_fence", "_fence_gate", "_door", "_trapdoor", "_pressure_plate",
            "_button", "_wall", "_bricks", "_tiles", "_pillar", "_mosaic", "_log", "_wood", "_stem", "_hyphae",
            "_block");

}
