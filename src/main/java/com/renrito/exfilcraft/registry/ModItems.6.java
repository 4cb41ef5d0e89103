package com.renrito.exfilcraft.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

// Registers block items for the wood sets of the mod, including their signs and hanging signs.
public final class ModItems {

    /**
     * Static fields are initialised in textual order, so ITEMS must stay above every field that
     * calls it; moved lower, it would still be null when they run and class loading would fail
     * with a NullPointerException. Nothing here exists in the game until ITEMS.register is called
     * with the mod event bus. "exfilcraft" becomes the namespace of every item id below, so
     * changing it renames them all and existing worlds lose their stacks.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("exfilcraft");


    // --- Tenanea ---
    public static final DeferredItem<BlockItem> TENANEA_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_TRAPDOOR);
    /**
     * registerSimpleBlockItem takes the item id from the block holder's id, so each item here
     * shares its block's name and uses default properties. Renaming the block in ModBlocks renames
     * the item too. Passing the same block twice would register a duplicate id, which
     * DeferredRegister rejects.
     */
    public static final DeferredItem<BlockItem> TENANEA_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_BUTTON);
    public static final DeferredItem<BlockItem> TENANEA_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.TENANEA_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> TENANEA_SIGN =
            ITEMS.registerItem("tenanea_sign",
                    p -> new SignItem(ModBlocks.TENANEA_SIGN.get(),
                            ModBlocks.TENANEA_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * The block holders are resolved with get() inside the factory, not outside it, because the
     * factory only runs when the item registry fires, after blocks are registered. Calling get()
     * while this class loads would throw, since the blocks do not exist yet. The first argument is
     * the ceiling hanging block and the second the wall one. Swapped, the item would place the
     * wrong variant for the face clicked.
     */
    public static final DeferredItem<Item> TENANEA_HANGING_SIGN =
            ITEMS.registerItem("tenanea_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.TENANEA_HANGING_SIGN.get(),
                            ModBlocks.TENANEA_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Umbrella tree ---
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_LOG);
    /**
     * Every item in this set reuses its block's id, and the item's name comes from that block.
     * Adding a block to the set needs a matching line here, or the block has no item form.
     */
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_WOOD);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_UMBRELLA_TREE_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_UMBRELLA_TREE_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_UMBRELLA_TREE_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_UMBRELLA_TREE_WOOD);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_SAPLING);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_MEMBRANE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_MEMBRANE);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_CLUSTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_CLUSTER);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_CLUSTER_EMPTY =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_CLUSTER_EMPTY);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_STAIRS);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_SLAB);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_FENCE);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_FENCE_GATE);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_DOOR);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_TRAPDOOR);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_BUTTON);
    public static final DeferredItem<BlockItem> UMBRELLA_TREE_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.UMBRELLA_TREE_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> UMBRELLA_TREE_SIGN =
            ITEMS.registerItem("umbrella_tree_sign",
                    p -> new SignItem(ModBlocks.UMBRELLA_TREE_SIGN.get(),
                            ModBlocks.UMBRELLA_TREE_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Unlike the simple block items, the sign ids are written out by hand and are not tied to the
     * block's id. A rename here changes the saved item id while the shown name still comes from
     * the block's translation key. stacksTo(16) keeps these stacking like the vanilla hanging
     * signs.
     */
    public static final DeferredItem<Item> UMBRELLA_TREE_HANGING_SIGN =
            ITEMS.registerItem("umbrella_tree_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.UMBRELLA_TREE_HANGING_SIGN.get(),
                            ModBlocks.UMBRELLA_TREE_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Mossy Glowshroom ---
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_LOG);
    /**
     * This and the other entries in the set are resolved lazily. Call get() on them only after
     * registration has run, for example from event handlers or later game code, never from static
     * initialisers.
     */
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_WOOD);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_MOSSY_GLOWSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MOSSY_GLOWSHROOM_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MOSSY_GLOWSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MOSSY_GLOWSHROOM_WOOD);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_SAPLING);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_CAP =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_CAP);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_HYMENOPHORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_HYMENOPHORE);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_FUR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_FUR);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_STAIRS);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_SLAB);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_FENCE);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_FENCE_GATE);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_DOOR);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_TRAPDOOR);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_BUTTON);
    public static final DeferredItem<BlockItem> MOSSY_GLOWSHROOM_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.MOSSY_GLOWSHROOM_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> MOSSY_GLOWSHROOM_SIGN =
            ITEMS.registerItem("mossy_glowshroom_sign",
                    p -> new SignItem(ModBlocks.MOSSY_GLOWSHROOM_SIGN.get(),
                            ModBlocks.MOSSY_GLOWSHROOM_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * The same factory rule applies: both get() calls must stay inside the lambda so they run only
     * after the blocks are registered. The ceiling block comes first and the wall block second.
     */
    public static final DeferredItem<Item> MOSSY_GLOWSHROOM_HANGING_SIGN =
            ITEMS.registerItem("mossy_glowshroom_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.MOSSY_GLOWSHROOM_HANGING_SIGN.get(),
                            ModBlocks.MOSSY_GLOWSHROOM_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Jellyshroom ---
    public static final DeferredItem<BlockItem> JELLYSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_LOG);
    /**
     * The item ids in this set match the block ids declared in ModBlocks, so models and loot that
     * name the block id also find the item.
     */
    public static final DeferredItem<BlockItem> JELLYSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_WOOD);
    public static final DeferredItem<BlockItem> JELLYSHROOM_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_JELLYSHROOM_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JELLYSHROOM_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_JELLYSHROOM_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JELLYSHROOM_WOOD);
    public static final DeferredItem<BlockItem> JELLYSHROOM_CAP_PURPLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_CAP_PURPLE);
    public static final DeferredItem<BlockItem> JELLYSHROOM_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_STAIRS);
    public static final DeferredItem<BlockItem> JELLYSHROOM_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_SLAB);
    public static final DeferredItem<BlockItem> JELLYSHROOM_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_FENCE);
    public static final DeferredItem<BlockItem> JELLYSHROOM_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_FENCE_GATE);
    public static final DeferredItem<BlockItem> JELLYSHROOM_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_DOOR);
    public static final DeferredItem<BlockItem> JELLYSHROOM_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_TRAPDOOR);
    public static final DeferredItem<BlockItem> JELLYSHROOM_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_BUTTON);
    public static final DeferredItem<BlockItem> JELLYSHROOM_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.JELLYSHROOM_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> JELLYSHROOM_SIGN =
            ITEMS.registerItem("jellyshroom_sign",
                    p -> new SignItem(ModBlocks.JELLYSHROOM_SIGN.get(),
                            ModBlocks.JELLYSHROOM_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * The string id must stay unique across ITEMS. Copying a set and forgetting to change it here
     * would register the name twice and fail at startup.
     */
    public static final DeferredItem<Item> JELLYSHROOM_HANGING_SIGN =
            ITEMS.registerItem("jellyshroom_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.JELLYSHROOM_HANGING_SIGN.get(),
                            ModBlocks.JELLYSHROOM_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- End Lotus ---
    public static final DeferredItem<BlockItem> END_LOTUS_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_LOG);
    /**
     * Items registered through registerSimpleBlockItem place their block on use. Removing a line
     * here leaves the block in the world but gives it no item to obtain or place.
     */
    public static final DeferredItem<BlockItem> END_LOTUS_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_WOOD);
    public static final DeferredItem<BlockItem> END_LOTUS_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_END_LOTUS_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_END_LOTUS_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_END_LOTUS_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_END_LOTUS_WOOD);
    public static final DeferredItem<BlockItem> END_LOTUS_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_STAIRS);
    public static final DeferredItem<BlockItem> END_LOTUS_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_SLAB);
    public static final DeferredItem<BlockItem> END_LOTUS_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_FENCE);
    public static final DeferredItem<BlockItem> END_LOTUS_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_FENCE_GATE);
    public static final DeferredItem<BlockItem> END_LOTUS_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_DOOR);
    public static final DeferredItem<BlockItem> END_LOTUS_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_TRAPDOOR);
    public static final DeferredItem<BlockItem> END_LOTUS_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_BUTTON);
    public static final DeferredItem<BlockItem> END_LOTUS_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.END_LOTUS_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> END_LOTUS_SIGN =
            ITEMS.registerItem("end_lotus_sign",
                    p -> new SignItem(ModBlocks.END_LOTUS_SIGN.get(),
                            ModBlocks.END_LOTUS_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * This passes the End Lotus hanging blocks, not the standing sign pair. The standing pair
     * would give an item that places ordinary signs.
     */
    public static final DeferredItem<Item> END_LOTUS_HANGING_SIGN =
            ITEMS.registerItem("end_lotus_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.END_LOTUS_HANGING_SIGN.get(),
                            ModBlocks.END_LOTUS_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Ashen ---
    public static final DeferredItem<BlockItem> ASHEN_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_LOG);
    /**
     * The order of declaration within a set only affects when each field is initialised. The ids
     * do not depend on it, so lines can be reordered freely as long as ITEMS stays above them.
     */
    public static final DeferredItem<BlockItem> ASHEN_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_WOOD);
    public static final DeferredItem<BlockItem> ASHEN_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_ASHEN_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_ASHEN_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_ASHEN_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_ASHEN_WOOD);
    public static final DeferredItem<BlockItem> ASHEN_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_LEAVES);
    public static final DeferredItem<BlockItem> ASHEN_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_STAIRS);
    public static final DeferredItem<BlockItem> ASHEN_SLAB =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_SLAB);
    public static final DeferredItem<BlockItem> ASHEN_FENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_FENCE);
    public static final DeferredItem<BlockItem> ASHEN_FENCE_GATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_FENCE_GATE);
    public static final DeferredItem<BlockItem> ASHEN_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_DOOR);
    public static final DeferredItem<BlockItem> ASHEN_TRAPDOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_TRAPDOOR);
    public static final DeferredItem<BlockItem> ASHEN_BUTTON =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BUTTON);
    public static final DeferredItem<BlockItem> ASHEN_PRESSURE_PLATE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_PRESSURE_PLATE);

    // Signs need Item constructors, NOT the Block directly. The factories
    // hand us `p` (Item.Properties); useBlockDescriptionPrefix() wires the
    // item to the block's translation key so the sign shows a real name.
    public static final DeferredItem<Item> ASHEN_SIGN =
            ITEMS.registerItem("ashen_sign",
                    p -> new SignItem(ModBlocks.ASHEN_SIGN.get(),
                            ModBlocks.ASHEN_WALL_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * As in the other sets, the name shown comes from the ceiling hanging block passed first, so
     * renaming that block's translation changes what this item displays.
     */
    public static final DeferredItem<Item> ASHEN_HANGING_SIGN =
            ITEMS.registerItem("ashen_hanging_sign",
                    p -> new HangingSignItem(ModBlocks.ASHEN_HANGING_SIGN.get(),
                            ModBlocks.ASHEN_WALL_HANGING_SIGN.get(),
                            p.useBlockDescriptionPrefix().stacksTo(16)));

    // --- Baobab ---
    public static final DeferredItem<BlockItem> BAOBAB_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_LOG);
    /**
     * Each entry here reads its block holder from ModBlocks while this class loads. That holder
     * must already be assigned there, which holds as long as ModBlocks does not read fields from
     * this class during its own initialisation.
     */
    public static final DeferredItem<BlockItem> BAOBAB_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_WOOD);
    public static final DeferredItem<BlockItem> BAOBAB_PLANKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_BAOBAB_LOG =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BAOBAB_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_BAOBAB_WOOD =
            ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BAOBAB_WOOD);
    public static final DeferredItem<BlockItem> BAOBAB_LEAVES =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_LEAVES);
    public static final DeferredItem<BlockItem> BAOBAB_SAPLING =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_SAPLING);
    public static final DeferredItem<BlockItem> BAOBAB_STAIRS =
            ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_STAIRS);

}
