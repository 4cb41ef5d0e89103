package com.renrito.exfilcraft.registry;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item holders for the mod's wood sets. Each field is a DeferredItem that resolves only after the
 * item registry has fired. Calling get() on one during class loading or in another static
 * initializer fails, so keep the holder and resolve it later.
 */
public final class ModItems {
    /**
     * Every id registered through this register lives in the "exfilcraft" namespace, so the palm
     * sign below becomes exfilcraft:palm_sign. None of these entries exist until ITEMS has been
     * attached to the mod event bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("exfilcraft");

    /**
     * registerSimpleBlockItem takes its id from the block holder, so each of these items shares
     * its block's id and gets default properties. Renaming a block in ModBlocks renames its item
     * as well, and saved stacks under the old id no longer resolve.
     */
    public static final DeferredItem<BlockItem> PALM_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.PALM_TRAPDOOR);
    public static final DeferredItem<BlockItem> PALM_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.PALM_BUTTON);
    public static final DeferredItem<BlockItem> PALM_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.PALM_PRESSURE_PLATE);
    /**
     * Signs use registerItem instead of registerSimpleBlockItem because one item places two
     * blocks. Used on a floor it places the standing sign, and on a wall face it places the wall
     * sign. The standing block must come first and the wall block second. Both blocks are read
     * inside the lambda because it runs only during item registration, after blocks are
     * registered. Calling get() in the field initializer itself would fail. The properties p
     * arrive already keyed with this item's id. Replacing them with fresh Item.Properties would
     * drop that id, and registration would fail.
     */
    public static final DeferredItem<Item> PALM_SIGN = ITEMS.registerItem(
            "palm_sign",
            p -> new SignItem(ModBlocks.PALM_SIGN.get(), ModBlocks.PALM_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * Same pairing for hanging signs: the first block hangs from a ceiling and the second attaches
     * to a wall. useBlockDescriptionPrefix builds the translation key from this item's own id
     * under the block prefix, so "palm_hanging_sign" shows block.exfilcraft.palm_hanging_sign.
     * Item and placed block share a display name only while this string matches the hanging sign
     * block's id. stacksTo(16) keeps signs at the same stack size as vanilla signs.
     */
    public static final DeferredItem<Item> PALM_HANGING_SIGN = ITEMS.registerItem(
            "palm_hanging_sign",
            p -> new HangingSignItem(ModBlocks.PALM_HANGING_SIGN.get(), ModBlocks.PALM_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Pine set. Each item's id and placed block come from the matching ModBlocks entry. Stripped
     * variants are separate blocks with their own items, so each needs its own line here to be
     * obtainable as an item.
     */
    public static final DeferredItem<BlockItem> PINE_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_LOG);
    public static final DeferredItem<BlockItem> PINE_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_WOOD);
    public static final DeferredItem<BlockItem> PINE_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_PINE_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_PINE_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_PINE_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_PINE_WOOD);
    /**
     * Leaves get a plain block item here. How they decay or drop is decided by the block, not the
     * item.
     */
    public static final DeferredItem<BlockItem> PINE_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_LEAVES);
    public static final DeferredItem<BlockItem> PINE_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_SAPLING);
    public static final DeferredItem<BlockItem> PINE_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_STAIRS);
    public static final DeferredItem<BlockItem> PINE_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_SLAB);
    public static final DeferredItem<BlockItem> PINE_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_FENCE);
    public static final DeferredItem<BlockItem> PINE_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.PINE_FENCE_GATE);
    public static final DeferredItem<BlockItem> PINE_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_DOOR);
    public static final DeferredItem<BlockItem> PINE_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_TRAPDOOR);
    public static final DeferredItem<BlockItem> PINE_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.PINE_BUTTON);
    public static final DeferredItem<BlockItem> PINE_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.PINE_PRESSURE_PLATE);
    /**
     * Sign ids are typed out by hand, unlike the simple block items, so a rename in ModBlocks does
     * not carry over to them. The string, the standing block, the wall block and the translation
     * key all have to change together.
     */
    public static final DeferredItem<Item> PINE_SIGN = ITEMS.registerItem(
            "pine_sign",
            p -> new SignItem(ModBlocks.PINE_SIGN.get(), ModBlocks.PINE_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> PINE_HANGING_SIGN = ITEMS.registerItem(
            "pine_hanging_sign",
            p -> new HangingSignItem(ModBlocks.PINE_HANGING_SIGN.get(), ModBlocks.PINE_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Redwood set, built the same way as pine: one simple block item per block, followed by the
     * two sign items.
     */
    public static final DeferredItem<BlockItem> REDWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_LOG);
    public static final DeferredItem<BlockItem> REDWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_WOOD);
    public static final DeferredItem<BlockItem> REDWOOD_PLANKS = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_REDWOOD_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_REDWOOD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_REDWOOD_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_REDWOOD_WOOD);
    public static final DeferredItem<BlockItem> REDWOOD_LEAVES = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_LEAVES);
    public static final DeferredItem<BlockItem> REDWOOD_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_SAPLING);
    public static final DeferredItem<BlockItem> REDWOOD_STAIRS = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_STAIRS);
    public static final DeferredItem<BlockItem> REDWOOD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_SLAB);
    public static final DeferredItem<BlockItem> REDWOOD_FENCE = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_FENCE);
    public static final DeferredItem<BlockItem> REDWOOD_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_FENCE_GATE);
    public static final DeferredItem<BlockItem> REDWOOD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.REDWOOD_DOOR);
    public static final DeferredItem<BlockItem> REDWOOD_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_TRAPDOOR);
    public static final DeferredItem<BlockItem> REDWOOD_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_BUTTON);
    public static final DeferredItem<BlockItem> REDWOOD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.REDWOOD_PRESSURE_PLATE);
    /**
     * The standing and wall blocks here must be the redwood pair. Passing another wood's wall sign
     * would make this item place that wood's sign on walls.
     */
    public static final DeferredItem<Item> REDWOOD_SIGN = ITEMS.registerItem(
            "redwood_sign",
            p -> new SignItem(ModBlocks.REDWOOD_SIGN.get(), ModBlocks.REDWOOD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> REDWOOD_HANGING_SIGN = ITEMS.registerItem(
            "redwood_hanging_sign",
            p -> new HangingSignItem(ModBlocks.REDWOOD_HANGING_SIGN.get(), ModBlocks.REDWOOD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Silver birch set. Each item's id comes from its block, so these ids carry the silver_birch
     * prefix only as long as the ModBlocks entries do.
     */
    public static final DeferredItem<BlockItem> SILVER_BIRCH_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_LOG);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_WOOD);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_PLANKS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_SILVER_BIRCH_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SILVER_BIRCH_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_SILVER_BIRCH_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SILVER_BIRCH_WOOD);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_LEAVES = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_LEAVES);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_STAIRS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_STAIRS);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_SLAB = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_SLAB);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_FENCE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_FENCE);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_FENCE_GATE);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_DOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_DOOR);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_TRAPDOOR);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_BUTTON);
    public static final DeferredItem<BlockItem> SILVER_BIRCH_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SILVER_BIRCH_PRESSURE_PLATE);
    public static final DeferredItem<Item> SILVER_BIRCH_SIGN = ITEMS.registerItem(
            "silver_birch_sign",
            p -> new SignItem(ModBlocks.SILVER_BIRCH_SIGN.get(), ModBlocks.SILVER_BIRCH_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * The ceiling and wall hanging blocks are split across lines only for length; the argument
     * order is the same as in the other hanging signs.
     */
    public static final DeferredItem<Item> SILVER_BIRCH_HANGING_SIGN = ITEMS.registerItem(
            "silver_birch_hanging_sign",
            p -> new HangingSignItem(ModBlocks.SILVER_BIRCH_HANGING_SIGN.get(),
                    ModBlocks.SILVER_BIRCH_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Small oak set, separate from vanilla oak. Its ids sit under the exfilcraft namespace, so
     * they never clash with minecraft:oak_log and similar ids.
     */
    public static final DeferredItem<BlockItem> SMALL_OAK_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_LOG);
    public static final DeferredItem<BlockItem> SMALL_OAK_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_WOOD);
    public static final DeferredItem<BlockItem> SMALL_OAK_PLANKS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_SMALL_OAK_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SMALL_OAK_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_SMALL_OAK_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SMALL_OAK_WOOD);
    public static final DeferredItem<BlockItem> SMALL_OAK_STAIRS = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_STAIRS);
    public static final DeferredItem<BlockItem> SMALL_OAK_SLAB = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_SLAB);
    public static final DeferredItem<BlockItem> SMALL_OAK_FENCE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_FENCE);
    public static final DeferredItem<BlockItem> SMALL_OAK_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_FENCE_GATE);
    public static final DeferredItem<BlockItem> SMALL_OAK_DOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_DOOR);
    public static final DeferredItem<BlockItem> SMALL_OAK_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_TRAPDOOR);
    public static final DeferredItem<BlockItem> SMALL_OAK_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_BUTTON);
    public static final DeferredItem<BlockItem> SMALL_OAK_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SMALL_OAK_PRESSURE_PLATE);
    public static final DeferredItem<Item> SMALL_OAK_SIGN = ITEMS.registerItem(
            "small_oak_sign",
            p -> new SignItem(ModBlocks.SMALL_OAK_SIGN.get(), ModBlocks.SMALL_OAK_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> SMALL_OAK_HANGING_SIGN = ITEMS.registerItem(
            "small_oak_hanging_sign",
            p -> new HangingSignItem(ModBlocks.SMALL_OAK_HANGING_SIGN.get(),
                    ModBlocks.SMALL_OAK_WALL_HANGING_SIGN.get(), p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Socotra set, built the same way as pine: one simple block item per block, followed by the
     * two sign items.
     */
    public static final DeferredItem<BlockItem> SOCOTRA_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_LOG);
    public static final DeferredItem<BlockItem> SOCOTRA_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_WOOD);
    public static final DeferredItem<BlockItem> SOCOTRA_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_SOCOTRA_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SOCOTRA_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_SOCOTRA_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_SOCOTRA_WOOD);
    public static final DeferredItem<BlockItem> SOCOTRA_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_LEAVES);
    public static final DeferredItem<BlockItem> SOCOTRA_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_SAPLING);
    public static final DeferredItem<BlockItem> SOCOTRA_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_STAIRS);
    public static final DeferredItem<BlockItem> SOCOTRA_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_SLAB);
    public static final DeferredItem<BlockItem> SOCOTRA_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_FENCE);
    public static final DeferredItem<BlockItem> SOCOTRA_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_FENCE_GATE);
    public static final DeferredItem<BlockItem> SOCOTRA_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.SOCOTRA_DOOR);
    public static final DeferredItem<BlockItem> SOCOTRA_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_TRAPDOOR);
    public static final DeferredItem<BlockItem> SOCOTRA_BUTTON = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_BUTTON);
    public static final DeferredItem<BlockItem> SOCOTRA_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.SOCOTRA_PRESSURE_PLATE);
    public static final DeferredItem<Item> SOCOTRA_SIGN = ITEMS.registerItem(
            "socotra_sign",
            p -> new SignItem(ModBlocks.SOCOTRA_SIGN.get(), ModBlocks.SOCOTRA_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> SOCOTRA_HANGING_SIGN = ITEMS.registerItem(
            "socotra_hanging_sign",
            p -> new HangingSignItem(ModBlocks.SOCOTRA_HANGING_SIGN.get(), ModBlocks.SOCOTRA_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Willow set, built the same way as pine: one simple block item per block, followed by the two
     * sign items.
     */
    public static final DeferredItem<BlockItem> WILLOW_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_LOG);
    public static final DeferredItem<BlockItem> WILLOW_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_WOOD);
    public static final DeferredItem<BlockItem> WILLOW_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_PLANKS);
    public static final DeferredItem<BlockItem> STRIPPED_WILLOW_LOG = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_WILLOW_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_WILLOW_WOOD = ITEMS.registerSimpleBlockItem(
            ModBlocks.STRIPPED_WILLOW_WOOD);
    public static final DeferredItem<BlockItem> WILLOW_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_LEAVES);
    public static final DeferredItem<BlockItem> WILLOW_SAPLING = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_SAPLING);
    public static final DeferredItem<BlockItem> WILLOW_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_STAIRS);
    public static final DeferredItem<BlockItem> WILLOW_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_SLAB);
    public static final DeferredItem<BlockItem> WILLOW_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_FENCE);
    public static final DeferredItem<BlockItem> WILLOW_FENCE_GATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_FENCE_GATE);
    public static final DeferredItem<BlockItem> WILLOW_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_DOOR);
    public static final DeferredItem<BlockItem> WILLOW_TRAPDOOR = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_TRAPDOOR);
    public static final DeferredItem<BlockItem> WILLOW_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.WILLOW_BUTTON);
    public static final DeferredItem<BlockItem> WILLOW_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(
            ModBlocks.WILLOW_PRESSURE_PLATE);
    /**
     * As with every sign here, the lambda defers the block lookups until registration, so
     * ModBlocks must have registered WILLOW_SIGN and WILLOW_WALL_SIGN by the time items register.
     */
    public static final DeferredItem<Item> WILLOW_SIGN = ITEMS.registerItem(
            "willow_sign",
            p -> new SignItem(ModBlocks.WILLOW_SIGN.get(), ModBlocks.WILLOW_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> WILLOW_HANGING_SIGN = ITEMS.registerItem(
            "willow_hanging_sign",
            p -> new HangingSignItem(ModBlocks.WILLOW_HANGING_SIGN.get(), ModBlocks.WILLOW_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

}
