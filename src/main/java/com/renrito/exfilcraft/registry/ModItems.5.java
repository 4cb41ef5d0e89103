package com.renrito.exfilcraft.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

// Registers block items and sign items for the tree and plant blocks.
public final class ModItems {

    /**
     * ITEMS must stay the first field in this class. Every initializer below calls into it, and
     * Java runs static initializers in source order, so a field declared above it would find it
     * still null. Entries are only submitted once this register is attached to the mod event bus.
     * Until item registration has fired, calling get() on any DeferredItem here throws. Every item
     * in this class gets the "exfilcraft" namespace.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("exfilcraft");

    // ── Tree and plant block items ────────────────────────────────────────────

    public static final DeferredItem<BlockItem> FRACTURN =
            ITEMS.registerSimpleBlockItem(ModBlocks.FRACTURN);

    /**
     * registerSimpleBlockItem takes the item id from the block holder's id, so item and block
     * always share a name. Renaming a block in ModBlocks silently renames its item too, and stacks
     * saved under the old id no longer resolve. These items use default properties, so they stack
     * to 64, unlike the sign items.
     */
    public static final DeferredItem<BlockItem> UMBRELLA_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_MOSS);

    /**
     * This is a simple block item: it places ModBlocks.CREEPING_MOSS with default properties and
     * no custom placement logic.
     */
    public static final DeferredItem<BlockItem> CREEPING_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.CREEPING_MOSS);

    public static final DeferredItem<BlockItem> TWISTED_UMBRELLA_MOSS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TWISTED_UMBRELLA_MOSS);

    // ── Dragon Tree block items ───────────────────────────────────────────────

    public static final DeferredItem<BlockItem> DRAGON_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_LOG);

    public static final DeferredItem<BlockItem> DRAGON_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_WOOD);

    public static final DeferredItem<BlockItem> DRAGON_TREE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_DRAGON_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DRAGON_TREE_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_DRAGON_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DRAGON_TREE_WOOD);

    public static final DeferredItem<BlockItem> DRAGON_TREE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_LEAVES);

    public static final DeferredItem<BlockItem> DRAGON_TREE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_SAPLING);

    public static final DeferredItem<BlockItem> DRAGON_TREE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_STAIRS);

    public static final DeferredItem<BlockItem> DRAGON_TREE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_SLAB);

    public static final DeferredItem<BlockItem> DRAGON_TREE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_FENCE);

    public static final DeferredItem<BlockItem> DRAGON_TREE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_FENCE_GATE);

    public static final DeferredItem<BlockItem> DRAGON_TREE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_DOOR);

    public static final DeferredItem<BlockItem> DRAGON_TREE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_TRAPDOOR);

    public static final DeferredItem<BlockItem> DRAGON_TREE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_BUTTON);

    public static final DeferredItem<BlockItem> DRAGON_TREE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DRAGON_TREE_PRESSURE_PLATE);

    // Each sign item places either its standing or its wall variant; signs stack to 16.
    public static final DeferredItem<Item> DRAGON_TREE_SIGN =
            ITEMS.registerItem("dragon_tree_sign",
                    p -> new SignItem(ModBlocks.DRAGON_TREE_SIGN.get(), ModBlocks.DRAGON_TREE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * The block lookups sit inside the factory lambda because the lambda only runs during item
     * registration, after the block registry is filled. Calling get() in the field initializer
     * would run at class load instead, before any block exists, and fail. The first block is the
     * one placed under a ceiling and the second is the one placed against a wall face.
     * useBlockDescriptionPrefix gives the item the block's translation key, so one lang entry
     * names both the block and the item.
     */
    public static final DeferredItem<Item> DRAGON_TREE_HANGING_SIGN =
            ITEMS.registerItem("dragon_tree_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.DRAGON_TREE_HANGING_SIGN.get(),
                            ModBlocks.DRAGON_TREE_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Helix Tree block items ────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> HELIX_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_LOG);

    public static final DeferredItem<BlockItem> HELIX_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_WOOD);

    public static final DeferredItem<BlockItem> HELIX_TREE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_HELIX_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_HELIX_TREE_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_HELIX_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_HELIX_TREE_WOOD);

    public static final DeferredItem<BlockItem> HELIX_TREE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_LEAVES);

    public static final DeferredItem<BlockItem> HELIX_TREE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_SAPLING);

    public static final DeferredItem<BlockItem> HELIX_TREE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_STAIRS);

    public static final DeferredItem<BlockItem> HELIX_TREE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_SLAB);

    public static final DeferredItem<BlockItem> HELIX_TREE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_FENCE);

    public static final DeferredItem<BlockItem> HELIX_TREE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_FENCE_GATE);

    public static final DeferredItem<BlockItem> HELIX_TREE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_DOOR);

    public static final DeferredItem<BlockItem> HELIX_TREE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_TRAPDOOR);

    public static final DeferredItem<BlockItem> HELIX_TREE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_BUTTON);

    public static final DeferredItem<BlockItem> HELIX_TREE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.HELIX_TREE_PRESSURE_PLATE);

    /**
     * The sign id is written out here rather than taken from a block holder. Keeping it equal to
     * the block's id is a manual rule that nothing enforces. Changing the string renames the item,
     * so stacks saved under the old id, and any recipe, tag or loot table naming it, stop
     * resolving.
     */
    public static final DeferredItem<Item> HELIX_TREE_SIGN =
            ITEMS.registerItem("helix_tree_sign",
                    p -> new SignItem(ModBlocks.HELIX_TREE_SIGN.get(), ModBlocks.HELIX_TREE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * This follows the same lazy pattern as the Dragon Tree hanging sign. The field is typed Item,
     * not HangingSignItem, so code that needs the subtype has to cast.
     */
    public static final DeferredItem<Item> HELIX_TREE_HANGING_SIGN =
            ITEMS.registerItem("helix_tree_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.HELIX_TREE_HANGING_SIGN.get(),
                            ModBlocks.HELIX_TREE_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Lacugrove block items ─────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> LACUGROVE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_LOG);

    public static final DeferredItem<BlockItem> LACUGROVE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_WOOD);

    public static final DeferredItem<BlockItem> LACUGROVE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_LACUGROVE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LACUGROVE_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_LACUGROVE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LACUGROVE_WOOD);

    public static final DeferredItem<BlockItem> LACUGROVE_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_LEAVES);

    public static final DeferredItem<BlockItem> LACUGROVE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_SAPLING);

    public static final DeferredItem<BlockItem> LACUGROVE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_STAIRS);

    public static final DeferredItem<BlockItem> LACUGROVE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_SLAB);

    public static final DeferredItem<BlockItem> LACUGROVE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_FENCE);

    public static final DeferredItem<BlockItem> LACUGROVE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_FENCE_GATE);

    public static final DeferredItem<BlockItem> LACUGROVE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_DOOR);

    public static final DeferredItem<BlockItem> LACUGROVE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_TRAPDOOR);

    public static final DeferredItem<BlockItem> LACUGROVE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_BUTTON);

    public static final DeferredItem<BlockItem> LACUGROVE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LACUGROVE_PRESSURE_PLATE);

    /**
     * Both sign items for a wood set point at its standing, wall, hanging and wall-hanging blocks
     * together. Adding a new wood set means all four blocks must exist in ModBlocks before these
     * lines compile.
     */
    public static final DeferredItem<Item> LACUGROVE_SIGN =
            ITEMS.registerItem("lacugrove_sign",
                    p -> new SignItem(ModBlocks.LACUGROVE_SIGN.get(), ModBlocks.LACUGROVE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * The explicit id must stay unique across this register. A second entry with the same string
     * fails registration at startup, not at compile time.
     */
    public static final DeferredItem<Item> LACUGROVE_HANGING_SIGN =
            ITEMS.registerItem("lacugrove_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.LACUGROVE_HANGING_SIGN.get(),
                            ModBlocks.LACUGROVE_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Pythadendron block items ──────────────────────────────────────────────

    public static final DeferredItem<BlockItem> PYTHADENDRON_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_LOG);

    public static final DeferredItem<BlockItem> PYTHADENDRON_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_WOOD);

    public static final DeferredItem<BlockItem> PYTHADENDRON_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_PYTHADENDRON_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PYTHADENDRON_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_PYTHADENDRON_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PYTHADENDRON_WOOD);

    public static final DeferredItem<BlockItem> PYTHADENDRON_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_LEAVES);

    public static final DeferredItem<BlockItem> PYTHADENDRON_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_SAPLING);

    public static final DeferredItem<BlockItem> PYTHADENDRON_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_STAIRS);

    public static final DeferredItem<BlockItem> PYTHADENDRON_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_SLAB);

    public static final DeferredItem<BlockItem> PYTHADENDRON_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_FENCE);

    public static final DeferredItem<BlockItem> PYTHADENDRON_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_FENCE_GATE);

    public static final DeferredItem<BlockItem> PYTHADENDRON_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_DOOR);

    public static final DeferredItem<BlockItem> PYTHADENDRON_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_TRAPDOOR);

    public static final DeferredItem<BlockItem> PYTHADENDRON_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_BUTTON);

    public static final DeferredItem<BlockItem> PYTHADENDRON_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.PYTHADENDRON_PRESSURE_PLATE);

    public static final DeferredItem<Item> PYTHADENDRON_SIGN =
            ITEMS.registerItem("pythadendron_sign",
                    p -> new SignItem(ModBlocks.PYTHADENDRON_SIGN.get(), ModBlocks.PYTHADENDRON_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> PYTHADENDRON_HANGING_SIGN =
            ITEMS.registerItem("pythadendron_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.PYTHADENDRON_HANGING_SIGN.get(),
                            ModBlocks.PYTHADENDRON_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Lucernia block items ──────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> LUCERNIA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_LOG);

    public static final DeferredItem<BlockItem> LUCERNIA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_WOOD);

    public static final DeferredItem<BlockItem> LUCERNIA_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_LUCERNIA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LUCERNIA_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_LUCERNIA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LUCERNIA_WOOD);

    public static final DeferredItem<BlockItem> LUCERNIA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_LEAVES);

    public static final DeferredItem<BlockItem> LUCERNIA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_SAPLING);

    /**
     * The outer leaves are a separate block from LUCERNIA_LEAVES. They get their own item id,
     * model and lang entry rather than sharing the inner leaves' ones.
     */
    public static final DeferredItem<BlockItem> LUCERNIA_OUTER_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_OUTER_LEAVES);

    public static final DeferredItem<BlockItem> LUCERNIA_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_STAIRS);

    public static final DeferredItem<BlockItem> LUCERNIA_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_SLAB);

    public static final DeferredItem<BlockItem> LUCERNIA_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_FENCE);

    public static final DeferredItem<BlockItem> LUCERNIA_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_FENCE_GATE);

    public static final DeferredItem<BlockItem> LUCERNIA_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_DOOR);

    public static final DeferredItem<BlockItem> LUCERNIA_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_TRAPDOOR);

    public static final DeferredItem<BlockItem> LUCERNIA_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_BUTTON);

    public static final DeferredItem<BlockItem> LUCERNIA_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.LUCERNIA_PRESSURE_PLATE);

    /**
     * Both Lucernia sign factories resolve their blocks lazily, just as the other sets do. Moving
     * a get() call out of the lambda would break startup.
     */
    public static final DeferredItem<Item> LUCERNIA_SIGN =
            ITEMS.registerItem("lucernia_sign",
                    p -> new SignItem(ModBlocks.LUCERNIA_SIGN.get(), ModBlocks.LUCERNIA_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<Item> LUCERNIA_HANGING_SIGN =
            ITEMS.registerItem("lucernia_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.LUCERNIA_HANGING_SIGN.get(),
                            ModBlocks.LUCERNIA_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Tenanea block items ───────────────────────────────────────────────────

    public static final DeferredItem<BlockItem> TENANEA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_LOG);

    public static final DeferredItem<BlockItem> TENANEA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_WOOD);

    public static final DeferredItem<BlockItem> TENANEA_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_TENANEA_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_TENANEA_LOG);

    public static final DeferredItem<BlockItem> STRIPPED_TENANEA_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_TENANEA_WOOD);

    public static final DeferredItem<BlockItem> TENANEA_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_LEAVES);

    public static final DeferredItem<BlockItem> TENANEA_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_SAPLING);

    /**
     * The Tenanea outer leaves and flowers each need their own item so they can be held and
     * placed. Their ids come from their blocks in the same way as every other simple block item.
     */
    public static final DeferredItem<BlockItem> TENANEA_OUTER_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_OUTER_LEAVES);

    public static final DeferredItem<BlockItem> TENANEA_FLOWERS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_FLOWERS);

    public static final DeferredItem<BlockItem> TENANEA_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_STAIRS);

    public static final DeferredItem<BlockItem> TENANEA_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_SLAB);

    public static final DeferredItem<BlockItem> TENANEA_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_FENCE);

    public static final DeferredItem<BlockItem> TENANEA_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_FENCE_GATE);

    public static final DeferredItem<BlockItem> TENANEA_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_DOOR);

}
