package com.renrito.exfilcraft.registry;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item registrations, including block items and signs for several wood types,
 * from baobab through eucalyptus.
 */
public final class ModItems {
    /**
     * Every field below holds only a deferred handle. Nothing reaches the item registry until
     * ITEMS is registered on the mod event bus, and get() on any field fails before then. Entries
     * are added in field declaration order, so reordering fields changes registration order.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("exfilcraft");

    /**
     * registerSimpleBlockItem takes the item id from the block's own id and uses default
     * properties. Renaming a block in ModBlocks therefore renames its item as well, and stacks
     * saved under the old id stop matching this item.
     */
    public static final DeferredItem<BlockItem> BAOBAB_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_SLAB);
    public static final DeferredItem<BlockItem> BAOBAB_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_FENCE);
    public static final DeferredItem<BlockItem> BAOBAB_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_FENCE_GATE);
    public static final DeferredItem<BlockItem> BAOBAB_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_DOOR);
    public static final DeferredItem<BlockItem> BAOBAB_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_TRAPDOOR);
    public static final DeferredItem<BlockItem> BAOBAB_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_BUTTON);
    public static final DeferredItem<BlockItem> BAOBAB_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.BAOBAB_PRESSURE_PLATE);

    /**
     * The lambda runs only when the item register fires, so both block handles must already hold
     * registered blocks by then, and NeoForge registers blocks before items. The standing block
     * comes first and the wall block second, because SignItem picks between them by the face that
     * was clicked. useBlockDescriptionPrefix builds the translation key from this item's id with
     * the block prefix, so "baobab_sign" gives block.exfilcraft.baobab_sign. The string therefore
     * has to equal the sign block's id for the shared name to resolve. stacksTo(16) keeps the
     * vanilla sign stack size.
     */
    public static final DeferredItem<Item> BAOBAB_SIGN = ITEMS.registerItem("baobab_sign",
            p -> new SignItem((Block) ModBlocks.BAOBAB_SIGN.get(), (Block) ModBlocks.BAOBAB_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * The rules of the standing sign apply here too. The ceiling-hung block goes first and the
     * wall-hanging block second. The id string again sets the block-prefixed translation key, so
     * it must stay equal to the hanging sign block's id.
     */
    public static final DeferredItem<Item> BAOBAB_HANGING_SIGN = ITEMS.registerItem("baobab_hanging_sign",
            p -> new HangingSignItem((Block) ModBlocks.BAOBAB_HANGING_SIGN.get(), (Block) ModBlocks.BAOBAB_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Each block item here needs a block under the same constant name in ModBlocks. Without it the
     * field reference fails to compile rather than failing at runtime.
     */
    public static final DeferredItem<BlockItem> BLACKWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_LOG);
    public static final DeferredItem<BlockItem> BLACKWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_WOOD);
    public static final DeferredItem<BlockItem> BLACKWOOD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_BLACKWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BLACKWOOD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_BLACKWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BLACKWOOD_WOOD);
    public static final DeferredItem<BlockItem> BLACKWOOD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_LEAVES);
    public static final DeferredItem<BlockItem> BLACKWOOD_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_SAPLING);
    public static final DeferredItem<BlockItem> BLACKWOOD_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_STAIRS);
    public static final DeferredItem<BlockItem> BLACKWOOD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_SLAB);
    public static final DeferredItem<BlockItem> BLACKWOOD_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_FENCE);
    public static final DeferredItem<BlockItem> BLACKWOOD_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_FENCE_GATE);
    public static final DeferredItem<BlockItem> BLACKWOOD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_DOOR);
    public static final DeferredItem<BlockItem> BLACKWOOD_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_TRAPDOOR);
    public static final DeferredItem<BlockItem> BLACKWOOD_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_BUTTON);
    public static final DeferredItem<BlockItem> BLACKWOOD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.BLACKWOOD_PRESSURE_PLATE);

    /**
     * The blackwood signs follow the baobab pattern. Both id strings must match the blackwood sign
     * block ids, because they drive the translation keys.
     */
    public static final DeferredItem<Item> BLACKWOOD_SIGN = ITEMS.registerItem("blackwood_sign",
            p -> new SignItem((Block) ModBlocks.BLACKWOOD_SIGN.get(), (Block) ModBlocks.BLACKWOOD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    public static final DeferredItem<Item> BLACKWOOD_HANGING_SIGN = ITEMS.registerItem("blackwood_hanging_sign",
            p -> new HangingSignItem((Block) ModBlocks.BLACKWOOD_HANGING_SIGN.get(), (Block) ModBlocks.BLACKWOOD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> BRIMWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_LOG);
    public static final DeferredItem<BlockItem> BRIMWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_WOOD);
    public static final DeferredItem<BlockItem> BRIMWOOD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_BRIMWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BRIMWOOD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_BRIMWOOD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_BRIMWOOD_WOOD);
    public static final DeferredItem<BlockItem> BRIMWOOD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_LEAVES);
    public static final DeferredItem<BlockItem> BRIMWOOD_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_SAPLING);
    /**
     * This block gets its own block item, so it is a separate inventory item from BRIMWOOD_LOG
     * with its own id.
     */
    public static final DeferredItem<BlockItem> BRIMWOOD_LOG_MAGMA = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_LOG_MAGMA);
    public static final DeferredItem<BlockItem> BRIMWOOD_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_STAIRS);
    public static final DeferredItem<BlockItem> BRIMWOOD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_SLAB);
    public static final DeferredItem<BlockItem> BRIMWOOD_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_FENCE);
    public static final DeferredItem<BlockItem> BRIMWOOD_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_FENCE_GATE);
    public static final DeferredItem<BlockItem> BRIMWOOD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_DOOR);
    public static final DeferredItem<BlockItem> BRIMWOOD_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_TRAPDOOR);
    public static final DeferredItem<BlockItem> BRIMWOOD_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_BUTTON);
    public static final DeferredItem<BlockItem> BRIMWOOD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.BRIMWOOD_PRESSURE_PLATE);

    /**
     * Same pairing as the other signs. The standing sign is paired with the brimwood wall sign,
     * and the string must match the brimwood sign block id.
     */
    public static final DeferredItem<Item> BRIMWOOD_SIGN = ITEMS.registerItem("brimwood_sign",
            p -> new SignItem((Block) ModBlocks.BRIMWOOD_SIGN.get(), (Block) ModBlocks.BRIMWOOD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * Ceiling block first, wall-hanging block second. A swapped pair would place the wrong
     * variant.
     */
    public static final DeferredItem<Item> BRIMWOOD_HANGING_SIGN = ITEMS.registerItem("brimwood_hanging_sign",
            p -> new HangingSignItem((Block) ModBlocks.BRIMWOOD_HANGING_SIGN.get(), (Block) ModBlocks.BRIMWOOD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> COBALT_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_LOG);
    public static final DeferredItem<BlockItem> COBALT_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_WOOD);
    public static final DeferredItem<BlockItem> COBALT_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_COBALT_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_COBALT_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_COBALT_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_COBALT_WOOD);
    /**
     * COBALT_WEBBING takes the slot the other woods give to leaves, and it gets a plain block item
     * like them.
     */
    public static final DeferredItem<BlockItem> COBALT_WEBBING = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_WEBBING);
    public static final DeferredItem<BlockItem> COBALT_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_SAPLING);
    public static final DeferredItem<BlockItem> COBALT_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_STAIRS);
    public static final DeferredItem<BlockItem> COBALT_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_SLAB);
    public static final DeferredItem<BlockItem> COBALT_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_FENCE);
    public static final DeferredItem<BlockItem> COBALT_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_FENCE_GATE);
    public static final DeferredItem<BlockItem> COBALT_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_DOOR);
    public static final DeferredItem<BlockItem> COBALT_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_TRAPDOOR);
    public static final DeferredItem<BlockItem> COBALT_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_BUTTON);
    public static final DeferredItem<BlockItem> COBALT_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.COBALT_PRESSURE_PLATE);

    /**
     * Swapping the cobalt sign and wall sign arguments would place the wall variant on floors.
     */
    public static final DeferredItem<Item> COBALT_SIGN = ITEMS.registerItem("cobalt_sign",
            p -> new SignItem((Block) ModBlocks.COBALT_SIGN.get(), (Block) ModBlocks.COBALT_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * The id string has to stay in step with the cobalt hanging sign block's id, or the item shows
     * an untranslated key.
     */
    public static final DeferredItem<Item> COBALT_HANGING_SIGN = ITEMS.registerItem("cobalt_hanging_sign",
            p -> new HangingSignItem((Block) ModBlocks.COBALT_HANGING_SIGN.get(), (Block) ModBlocks.COBALT_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> CYPRESS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_LOG);
    public static final DeferredItem<BlockItem> CYPRESS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_WOOD);
    public static final DeferredItem<BlockItem> CYPRESS_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_CYPRESS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_CYPRESS_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_CYPRESS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_CYPRESS_WOOD);
    public static final DeferredItem<BlockItem> CYPRESS_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_LEAVES);
    public static final DeferredItem<BlockItem> CYPRESS_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_SAPLING);
    public static final DeferredItem<BlockItem> CYPRESS_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_STAIRS);
    public static final DeferredItem<BlockItem> CYPRESS_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_SLAB);
    public static final DeferredItem<BlockItem> CYPRESS_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_FENCE);
    public static final DeferredItem<BlockItem> CYPRESS_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_FENCE_GATE);
    public static final DeferredItem<BlockItem> CYPRESS_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_DOOR);
    public static final DeferredItem<BlockItem> CYPRESS_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_TRAPDOOR);
    public static final DeferredItem<BlockItem> CYPRESS_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_BUTTON);
    public static final DeferredItem<BlockItem> CYPRESS_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.CYPRESS_PRESSURE_PLATE);

    /**
     * Cypress signs use the shared sign setup: a stack of 16 and a block-prefixed name taken from
     * this id.
     */
    public static final DeferredItem<Item> CYPRESS_SIGN = ITEMS.registerItem("cypress_sign",
            p -> new SignItem((Block) ModBlocks.CYPRESS_SIGN.get(), (Block) ModBlocks.CYPRESS_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * Hanging sign for cypress, with the same ordering and naming rules as the baobab one.
     */
    public static final DeferredItem<Item> CYPRESS_HANGING_SIGN = ITEMS.registerItem("cypress_hanging_sign",
            p -> new HangingSignItem((Block) ModBlocks.CYPRESS_HANGING_SIGN.get(), (Block) ModBlocks.CYPRESS_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    public static final DeferredItem<BlockItem> DEAD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_LOG);
    public static final DeferredItem<BlockItem> DEAD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_WOOD);
    public static final DeferredItem<BlockItem> DEAD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_DEAD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DEAD_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_DEAD_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_DEAD_WOOD);
    public static final DeferredItem<BlockItem> DEAD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_LEAVES);
    public static final DeferredItem<BlockItem> DEAD_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_SAPLING);
    public static final DeferredItem<BlockItem> DEAD_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_STAIRS);
    public static final DeferredItem<BlockItem> DEAD_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_SLAB);
    public static final DeferredItem<BlockItem> DEAD_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_FENCE);
    public static final DeferredItem<BlockItem> DEAD_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_FENCE_GATE);
    public static final DeferredItem<BlockItem> DEAD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_DOOR);
    public static final DeferredItem<BlockItem> DEAD_TRAPDOOR = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_TRAPDOOR);
    public static final DeferredItem<BlockItem> DEAD_BUTTON = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_BUTTON);
    public static final DeferredItem<BlockItem> DEAD_PRESSURE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.DEAD_PRESSURE_PLATE);

    /**
     * The "dead" prefix is used unchanged in both the block ids and the item id, so the
     * translation key lines up.
     */
    public static final DeferredItem<Item> DEAD_SIGN = ITEMS.registerItem("dead_sign",
            p -> new SignItem((Block) ModBlocks.DEAD_SIGN.get(), (Block) ModBlocks.DEAD_WALL_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));
    /**
     * Same ordering and naming rules as the other hanging signs.
     */
    public static final DeferredItem<Item> DEAD_HANGING_SIGN = ITEMS.registerItem("dead_hanging_sign",
            p -> new HangingSignItem((Block) ModBlocks.DEAD_HANGING_SIGN.get(), (Block) ModBlocks.DEAD_WALL_HANGING_SIGN.get(),
                    p.useBlockDescriptionPrefix().stacksTo(16)));

    /**
     * Eucalyptus entries keep the same per-wood order as the woods above. New eucalyptus block
     * items belong after the fence gate so earlier entries keep their registration order.
     */
    public static final DeferredItem<BlockItem> EUCALYPTUS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_LOG);
    public static final DeferredItem<BlockItem> EUCALYPTUS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_WOOD);
    public static final DeferredItem<BlockItem> EUCALYPTUS_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_PLANKS);

    public static final DeferredItem<BlockItem> STRIPPED_EUCALYPTUS_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_EUCALYPTUS_LOG);
    public static final DeferredItem<BlockItem> STRIPPED_EUCALYPTUS_WOOD = ITEMS.registerSimpleBlockItem(ModBlocks.STRIPPED_EUCALYPTUS_WOOD);
    public static final DeferredItem<BlockItem> EUCALYPTUS_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_LEAVES);
    public static final DeferredItem<BlockItem> EUCALYPTUS_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_SAPLING);
    public static final DeferredItem<BlockItem> EUCALYPTUS_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_STAIRS);
    public static final DeferredItem<BlockItem> EUCALYPTUS_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_SLAB);
    public static final DeferredItem<BlockItem> EUCALYPTUS_FENCE = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_FENCE);
    public static final DeferredItem<BlockItem> EUCALYPTUS_FENCE_GATE = ITEMS.registerSimpleBlockItem(ModBlocks.EUCALYPTUS_FENCE_GATE);

}
