package com.renrito.exfilcraft.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * This class holds only static holders. Reading ITEMS to attach it to the bus loads the class,
 * which runs every initializer below and queues each entry in field order. Because of that, all
 * fields are queued before the register is attached.
 */
public final class ModItems {

    /**
     * Every entry below shares the "exfilcraft" namespace, so ids must be unique within it, and a
     * repeated id fails when the register fires. Nothing here reaches the game until ITEMS is
     * registered on the mod event bus. Entries added after the register event has fired are
     * rejected.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("exfilcraft");

    // ── Eucalyptus ─────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> EUCALYPTUS_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_DOOR);
    /**
     * registerSimpleBlockItem takes the block holder rather than the block, so the block is looked
     * up only at item registration. The item id is copied from the block's id, so renaming a
     * block's id in ModBlocks renames its item id with it.
     */
    public static final DeferredItem<BlockItem> EUCALYPTUS_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_TRAPDOOR);
    public static final DeferredItem<BlockItem> EUCALYPTUS_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_BUTTON);
    public static final DeferredItem<BlockItem> EUCALYPTUS_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_PRESSURE_PLATE);
    /**
     * The lambda runs only when the item registry fires, which is after blocks are registered, so
     * both ModBlocks get() calls resolve there. Calling get() in the field initializer instead
     * would throw, because the block holders are still unbound while this class loads. The first
     * block is the standing sign and the second is its wall variant, which is chosen when the sign
     * is placed against the side of a block. Swapping them places the wrong shape.
     */
    public static final DeferredItem<Item> EUCALYPTUS_SIGN = ITEMS.registerItem("eucalyptus_sign",
            props -> new SignItem(ModBlocks.EUCALYPTUS_SIGN.get(), ModBlocks.EUCALYPTUS_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * This uses the same deferral as the standing sign. HangingSignItem takes the ceiling-hanging
     * block first and the wall-mounted hanging block second. The field is typed Item rather than
     * HangingSignItem, so callers that need the subclass must cast.
     */
    public static final DeferredItem<Item> EUCALYPTUS_HANGING_SIGN = ITEMS.registerItem("eucalyptus_hanging_sign",
            props -> new HangingSignItem(ModBlocks.EUCALYPTUS_HANGING_SIGN.get(), ModBlocks.EUCALYPTUS_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Joshua ─────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> JOSHUA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_LOG);
    /**
     * The wood and stripped variants are separate blocks from the logs, so each one registers its
     * own item even though they share a species.
     */
    public static final DeferredItem<BlockItem> JOSHUA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_WOOD);
    public static final DeferredItem<BlockItem> JOSHUA_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_JOSHUA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JOSHUA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_JOSHUA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_JOSHUA_WOOD);
    public static final DeferredItem<BlockItem> JOSHUA_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_SAPLING);
    public static final DeferredItem<BlockItem> JOSHUA_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_STAIRS);
    public static final DeferredItem<BlockItem> JOSHUA_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_SLAB);
    public static final DeferredItem<BlockItem> JOSHUA_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_FENCE);
    public static final DeferredItem<BlockItem> JOSHUA_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_FENCE_GATE);
    public static final DeferredItem<BlockItem> JOSHUA_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_DOOR);
    public static final DeferredItem<BlockItem> JOSHUA_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_TRAPDOOR);
    public static final DeferredItem<BlockItem> JOSHUA_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_BUTTON);
    public static final DeferredItem<BlockItem> JOSHUA_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.JOSHUA_PRESSURE_PLATE);
    /**
     * Unlike the simple block items, this id is typed out rather than taken from the block.
     * Renaming the sign block's id in ModBlocks does not rename the item, and the two must be kept
     * in step by hand.
     */
    public static final DeferredItem<Item> JOSHUA_SIGN = ITEMS.registerItem("joshua_sign",
            props -> new SignItem(ModBlocks.JOSHUA_SIGN.get(), ModBlocks.JOSHUA_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * The hanging sign id is likewise written out, and it must differ from the standing sign id
     * above or registration fails on the duplicate.
     */
    public static final DeferredItem<Item> JOSHUA_HANGING_SIGN = ITEMS.registerItem("joshua_hanging_sign",
            props -> new HangingSignItem(ModBlocks.JOSHUA_HANGING_SIGN.get(), ModBlocks.JOSHUA_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Kapok ──────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> KAPOK_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_LOG);
    public static final DeferredItem<BlockItem> KAPOK_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_WOOD);
    public static final DeferredItem<BlockItem> KAPOK_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_KAPOK_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_KAPOK_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_KAPOK_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_KAPOK_WOOD);
    public static final DeferredItem<BlockItem> KAPOK_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_LEAVES);
    public static final DeferredItem<BlockItem> KAPOK_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_SAPLING);
    public static final DeferredItem<BlockItem> KAPOK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_STAIRS);
    public static final DeferredItem<BlockItem> KAPOK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_SLAB);
    public static final DeferredItem<BlockItem> KAPOK_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_FENCE);
    public static final DeferredItem<BlockItem> KAPOK_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_FENCE_GATE);
    public static final DeferredItem<BlockItem> KAPOK_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_DOOR);
    public static final DeferredItem<BlockItem> KAPOK_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_TRAPDOOR);
    public static final DeferredItem<BlockItem> KAPOK_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_BUTTON);
    public static final DeferredItem<BlockItem> KAPOK_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.KAPOK_PRESSURE_PLATE);
    public static final DeferredItem<Item> KAPOK_SIGN = ITEMS.registerItem("kapok_sign",
            props -> new SignItem(ModBlocks.KAPOK_SIGN.get(), ModBlocks.KAPOK_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> KAPOK_HANGING_SIGN = ITEMS.registerItem("kapok_hanging_sign",
            props -> new HangingSignItem(ModBlocks.KAPOK_HANGING_SIGN.get(), ModBlocks.KAPOK_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Larch ──────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> LARCH_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_LOG);
    public static final DeferredItem<BlockItem> LARCH_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_WOOD);
    public static final DeferredItem<BlockItem> LARCH_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_LARCH_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LARCH_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_LARCH_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_LARCH_WOOD);
    public static final DeferredItem<BlockItem> LARCH_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_LEAVES);
    public static final DeferredItem<BlockItem> LARCH_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_SAPLING);
    /**
     * The golden leaves are a separate block from LARCH_LEAVES, so they get a separate item and id
     * rather than a state of the plain leaves.
     */
    public static final DeferredItem<BlockItem> GOLDEN_LARCH_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.GOLDEN_LARCH_LEAVES);
    public static final DeferredItem<BlockItem> LARCH_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_STAIRS);
    public static final DeferredItem<BlockItem> LARCH_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_SLAB);
    public static final DeferredItem<BlockItem> LARCH_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_FENCE);
    public static final DeferredItem<BlockItem> LARCH_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_FENCE_GATE);
    public static final DeferredItem<BlockItem> LARCH_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_DOOR);
    public static final DeferredItem<BlockItem> LARCH_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_TRAPDOOR);
    public static final DeferredItem<BlockItem> LARCH_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_BUTTON);
    public static final DeferredItem<BlockItem> LARCH_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.LARCH_PRESSURE_PLATE);
    public static final DeferredItem<Item> LARCH_SIGN = ITEMS.registerItem("larch_sign",
            props -> new SignItem(ModBlocks.LARCH_SIGN.get(), ModBlocks.LARCH_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> LARCH_HANGING_SIGN = ITEMS.registerItem("larch_hanging_sign",
            props -> new HangingSignItem(ModBlocks.LARCH_HANGING_SIGN.get(), ModBlocks.LARCH_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Magnolia ───────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> MAGNOLIA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_LOG);
    public static final DeferredItem<BlockItem> MAGNOLIA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_WOOD);
    public static final DeferredItem<BlockItem> MAGNOLIA_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_MAGNOLIA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAGNOLIA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MAGNOLIA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAGNOLIA_WOOD);
    public static final DeferredItem<BlockItem> MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> MAGNOLIA_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_SAPLING);
    /**
     * Each leaf colour is its own block, so each needs its own item, and none of them share an
     * item through a variant. A new colour needs a block in ModBlocks and a line here.
     */
    public static final DeferredItem<BlockItem> BLUE_MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.BLUE_MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> PINK_MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.PINK_MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> WHITE_MAGNOLIA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.WHITE_MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> MAGNOLIA_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_STAIRS);
    public static final DeferredItem<BlockItem> MAGNOLIA_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_SLAB);
    public static final DeferredItem<BlockItem> MAGNOLIA_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_FENCE);
    public static final DeferredItem<BlockItem> MAGNOLIA_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_FENCE_GATE);
    public static final DeferredItem<BlockItem> MAGNOLIA_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_DOOR);
    public static final DeferredItem<BlockItem> MAGNOLIA_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_TRAPDOOR);
    public static final DeferredItem<BlockItem> MAGNOLIA_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_BUTTON);
    public static final DeferredItem<BlockItem> MAGNOLIA_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAGNOLIA_PRESSURE_PLATE);
    public static final DeferredItem<Item> MAGNOLIA_SIGN = ITEMS.registerItem("magnolia_sign",
            props -> new SignItem(ModBlocks.MAGNOLIA_SIGN.get(), ModBlocks.MAGNOLIA_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> MAGNOLIA_HANGING_SIGN = ITEMS.registerItem("magnolia_hanging_sign",
            props -> new HangingSignItem(ModBlocks.MAGNOLIA_HANGING_SIGN.get(), ModBlocks.MAGNOLIA_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Maple ──────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> MAPLE_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_LOG);
    public static final DeferredItem<BlockItem> MAPLE_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_WOOD);
    public static final DeferredItem<BlockItem> MAPLE_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_MAPLE_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAPLE_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_MAPLE_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_MAPLE_WOOD);
    public static final DeferredItem<BlockItem> MAPLE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_LEAVES);
    public static final DeferredItem<BlockItem> MAPLE_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_SAPLING);
    /**
     * The red and orange leaves are likewise distinct blocks, each with its own item next to the
     * plain MAPLE_LEAVES item.
     */
    public static final DeferredItem<BlockItem> RED_MAPLE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.RED_MAPLE_LEAVES);
    public static final DeferredItem<BlockItem> ORANGE_MAPLE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.ORANGE_MAPLE_LEAVES);
    public static final DeferredItem<BlockItem> MAPLE_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_STAIRS);
    public static final DeferredItem<BlockItem> MAPLE_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_SLAB);
    public static final DeferredItem<BlockItem> MAPLE_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_FENCE);
    public static final DeferredItem<BlockItem> MAPLE_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_FENCE_GATE);
    public static final DeferredItem<BlockItem> MAPLE_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_DOOR);
    public static final DeferredItem<BlockItem> MAPLE_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_TRAPDOOR);
    public static final DeferredItem<BlockItem> MAPLE_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_BUTTON);
    public static final DeferredItem<BlockItem> MAPLE_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.MAPLE_PRESSURE_PLATE);
    public static final DeferredItem<Item> MAPLE_SIGN = ITEMS.registerItem("maple_sign",
            props -> new SignItem(ModBlocks.MAPLE_SIGN.get(), ModBlocks.MAPLE_WALL_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> MAPLE_HANGING_SIGN = ITEMS.registerItem("maple_hanging_sign",
            props -> new HangingSignItem(ModBlocks.MAPLE_HANGING_SIGN.get(), ModBlocks.MAPLE_WALL_HANGING_SIGN.get(),
                    props.useBlockDescriptionPrefix().stacksTo(16)));

    // ── Palm ───────────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> PALM_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_LOG);
    /**
     * The palm entries follow the same deferred block-item pattern as the other woods, so each
     * item id equals its block id.
     */
    public static final DeferredItem<BlockItem> PALM_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_WOOD);
    public static final DeferredItem<BlockItem> PALM_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_PALM_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PALM_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_PALM_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_PALM_WOOD);
    public static final DeferredItem<BlockItem> PALM_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_LEAVES);
    public static final DeferredItem<BlockItem> PALM_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_SAPLING);
    public static final DeferredItem<BlockItem> PALM_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_STAIRS);
    public static final DeferredItem<BlockItem> PALM_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_SLAB);
    public static final DeferredItem<BlockItem> PALM_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_FENCE);
    public static final DeferredItem<BlockItem> PALM_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_FENCE_GATE);
    public static final DeferredItem<BlockItem> PALM_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_DOOR);
}
