/*
 * Declares the archaeology items: two brushes, two artifact items, and block items for the
 * archaeology blocks, all registered through the shared ModItems.ITEMS register. Fields register
 * themselves in their static initializers, which Java runs in declaration order the first time the
 * class is touched. bootstrap exists only to trigger that first touch. Every block item also goes
 * into BLOCK_ITEMS, so the list follows field order and FOSSILIFEROUS_DIRT comes first. The plain,
 * tooltipped and fossil helpers set each block item's kind and properties: a plain item, a gray
 * translated tooltip, or a tooltip plus RARE rarity.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.archeology.item.BetterBrushItem;
import com.renrito.exfilcraft.archeology.item.HovertextBlockItem;
import com.renrito.exfilcraft.archeology.util.BetterBrushTiers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * ExfilCraft's archaeology items: brushes, artifacts, and the block items for the
 * archaeology blocks. Fossil and fossiliferous dirt items use HovertextBlockItem
 * to show a translated tooltip.
 */
public final class ModArcheologyItems {

    /**
     * The private constructor stops instances; the class is only a holder of static registry
     * handles.
     */
    private ModArcheologyItems() {}

    /** Call early in mod construction to run the static field initializers. */
    public static void bootstrap() {
    }

    /** Every block item registered by this class, in registration order. */
    public static final List<DeferredItem<? extends BlockItem>> BLOCK_ITEMS = new ArrayList<>();

    // --- Better Brush tools ---
    public static final DeferredItem<Item> IRON_BRUSH = ModItems.ITEMS.registerItem(
            "iron_brush", p -> new BetterBrushItem(p.durability(128), BetterBrushTiers.IRON));
    /**
     * The diamond brush gets 256 durability, twice the iron brush's 128; how the tier argument
     * changes brushing is handled in BetterBrushItem and BetterBrushTiers.
     */
    public static final DeferredItem<Item> DIAMOND_BRUSH = ModItems.ITEMS.registerItem(
            "diamond_brush", p -> new BetterBrushItem(p.durability(256), BetterBrushTiers.DIAMOND));

    // --- Artifacts ---
    public static final DeferredItem<Item> ARTIFACT_SHARDS =
            ModItems.ITEMS.registerSimpleItem("artifact_shards");
    /**
     * Unlike ARTIFACT_SHARDS, which uses default properties, the artifact is marked UNCOMMON,
     * which affects how its name is colored.
     */
    public static final DeferredItem<Item> ARTIFACT = ModItems.ITEMS.registerItem(
            "artifact", p -> new Item(p.rarity(Rarity.UNCOMMON)));

    // --- Block items with hovertext tooltip ---
    public static final DeferredItem<BlockItem> FOSSILIFEROUS_DIRT = tooltipped(
            ModArcheologyBlocks.FOSSILIFEROUS_DIRT, "fossiliferous_dirt");

    // --- Block items ---
    public static final DeferredItem<BlockItem> SUSPICIOUS_RED_SAND = plain(ModArcheologyBlocks.SUSPICIOUS_RED_SAND);
    /**
     * Each plain block item takes its name and behavior from its block and gets no tooltip.
     */
    public static final DeferredItem<BlockItem> SUSPICIOUS_DIRT = plain(ModArcheologyBlocks.SUSPICIOUS_DIRT);
    public static final DeferredItem<BlockItem> LOOT_VASE = plain(ModArcheologyBlocks.LOOT_VASE);
    public static final DeferredItem<BlockItem> VASE = plain(ModArcheologyBlocks.VASE);
    public static final DeferredItem<BlockItem> LOOT_VASE_CREEPER = plain(ModArcheologyBlocks.LOOT_VASE_CREEPER);
    public static final DeferredItem<BlockItem> VASE_CREEPER = plain(ModArcheologyBlocks.VASE_CREEPER);
    public static final DeferredItem<BlockItem> LOOT_VASE_GREEN = plain(ModArcheologyBlocks.LOOT_VASE_GREEN);
    public static final DeferredItem<BlockItem> VASE_GREEN = plain(ModArcheologyBlocks.VASE_GREEN);
    public static final DeferredItem<BlockItem> BLACK_URN = plain(ModArcheologyBlocks.BLACK_URN);
    /**
     * Fossils go through fossil(), so each gets RARE rarity and a tooltip key built from its id.
     * For example, "villager_fossil" gives "block.exfilcraft.villager_fossil_tooltip". The id
     * passed here also becomes the item's registry name.
     */
    public static final DeferredItem<BlockItem> VILLAGER_FOSSIL =
            fossil(ModArcheologyBlocks.VILLAGER_FOSSIL, "villager_fossil");
    public static final DeferredItem<BlockItem> VILLAGER_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.VILLAGER_FOSSIL_HEAD, "villager_fossil_head");
    public static final DeferredItem<BlockItem> VILLAGER_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.VILLAGER_FOSSIL_BODY, "villager_fossil_body");
    public static final DeferredItem<BlockItem> OCELOT_FOSSIL =
            fossil(ModArcheologyBlocks.OCELOT_FOSSIL, "ocelot_fossil");
    public static final DeferredItem<BlockItem> OCELOT_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.OCELOT_FOSSIL_HEAD, "ocelot_fossil_head");
    public static final DeferredItem<BlockItem> OCELOT_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.OCELOT_FOSSIL_BODY, "ocelot_fossil_body");
    public static final DeferredItem<BlockItem> GUARDIAN_FOSSIL =
            fossil(ModArcheologyBlocks.GUARDIAN_FOSSIL, "guardian_fossil");
    public static final DeferredItem<BlockItem> GUARDIAN_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.GUARDIAN_FOSSIL_HEAD, "guardian_fossil_head");
    public static final DeferredItem<BlockItem> GUARDIAN_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.GUARDIAN_FOSSIL_BODY, "guardian_fossil_body");
    public static final DeferredItem<BlockItem> SHEEP_FOSSIL =
            fossil(ModArcheologyBlocks.SHEEP_FOSSIL, "sheep_fossil");
    public static final DeferredItem<BlockItem> SHEEP_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.SHEEP_FOSSIL_HEAD, "sheep_fossil_head");
    public static final DeferredItem<BlockItem> SHEEP_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.SHEEP_FOSSIL_BODY, "sheep_fossil_body");
    public static final DeferredItem<BlockItem> CHICKEN_FOSSIL =
            fossil(ModArcheologyBlocks.CHICKEN_FOSSIL, "chicken_fossil");
    public static final DeferredItem<BlockItem> CHICKEN_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.CHICKEN_FOSSIL_HEAD, "chicken_fossil_head");
    public static final DeferredItem<BlockItem> CHICKEN_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.CHICKEN_FOSSIL_BODY, "chicken_fossil_body");
    public static final DeferredItem<BlockItem> CREEPER_FOSSIL =
            fossil(ModArcheologyBlocks.CREEPER_FOSSIL, "creeper_fossil");
    public static final DeferredItem<BlockItem> CREEPER_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.CREEPER_FOSSIL_HEAD, "creeper_fossil_head");
    public static final DeferredItem<BlockItem> CREEPER_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.CREEPER_FOSSIL_BODY, "creeper_fossil_body");
    public static final DeferredItem<BlockItem> WOLF_FOSSIL =
            fossil(ModArcheologyBlocks.WOLF_FOSSIL, "wolf_fossil");
    public static final DeferredItem<BlockItem> WOLF_FOSSIL_HEAD =
            fossil(ModArcheologyBlocks.WOLF_FOSSIL_HEAD, "wolf_fossil_head");
    public static final DeferredItem<BlockItem> WOLF_FOSSIL_BODY =
            fossil(ModArcheologyBlocks.WOLF_FOSSIL_BODY, "wolf_fossil_body");
    /**
     * Plain registration resumes here. These blocks have no tooltip, even though they sit after
     * the fossils.
     */
    public static final DeferredItem<BlockItem> CHISELED_BONE_BLOCK =
            plain(ModArcheologyBlocks.CHISELED_BONE_BLOCK);
    public static final DeferredItem<BlockItem> ROTTEN_LOG = plain(ModArcheologyBlocks.ROTTEN_LOG);
    public static final DeferredItem<BlockItem> ROTTEN_PLANKS = plain(ModArcheologyBlocks.ROTTEN_PLANKS);
    public static final DeferredItem<BlockItem> ROTTEN_SLAB = plain(ModArcheologyBlocks.ROTTEN_SLAB);
    public static final DeferredItem<BlockItem> ROTTEN_STAIRS = plain(ModArcheologyBlocks.ROTTEN_STAIRS);
    public static final DeferredItem<BlockItem> ROTTEN_FENCE = plain(ModArcheologyBlocks.ROTTEN_FENCE);
    public static final DeferredItem<BlockItem> ROTTEN_FENCE_GATE = plain(ModArcheologyBlocks.ROTTEN_FENCE_GATE);
    public static final DeferredItem<BlockItem> ROTTEN_TRAPDOOR = plain(ModArcheologyBlocks.ROTTEN_TRAPDOOR);
    public static final DeferredItem<BlockItem> ROTTEN_DOOR = plain(ModArcheologyBlocks.ROTTEN_DOOR);
    public static final DeferredItem<BlockItem> ROTTEN_PRESSURE_PLATE =
            plain(ModArcheologyBlocks.ROTTEN_PRESSURE_PLATE);
    public static final DeferredItem<BlockItem> INFESTED_MUD_BRICKS =
            plain(ModArcheologyBlocks.INFESTED_MUD_BRICKS);
    public static final DeferredItem<BlockItem> CRACKED_MUD_BRICKS =
            plain(ModArcheologyBlocks.CRACKED_MUD_BRICKS);
    public static final DeferredItem<BlockItem> CRACKED_MUD_BRICK_SLAB =
            plain(ModArcheologyBlocks.CRACKED_MUD_BRICK_SLAB);
    public static final DeferredItem<BlockItem> CRACKED_MUD_BRICK_STAIRS =
            plain(ModArcheologyBlocks.CRACKED_MUD_BRICK_STAIRS);

    /**
     * The table is declared last, so it is the final entry in BLOCK_ITEMS.
     */
    public static final DeferredItem<BlockItem> ARCHEOLOGY_TABLE =
            plain(ModArcheologyBlocks.ARCHEOLOGY_TABLE);

    /**
     * Fields call this method during static initialization, so BLOCK_ITEMS must be declared above
     * every field that uses it. If it were declared below them, the list would still be null when
     * add runs, and class loading would fail.
     */
    private static DeferredItem<BlockItem> plain(DeferredBlock<?> block) {
        // registerSimpleBlockItem derives the item's registry name from the block's own name, so
        // no id parameter is needed.
        DeferredItem<BlockItem> item = ModItems.ITEMS.registerSimpleBlockItem(block);
        BLOCK_ITEMS.add(item);
        return item;
    }

    /**
     * Both the block lookup and the tooltip component are built inside the lambda. The registry
     * runs that lambda when items are created, so block.get() only resolves after the block has
     * been registered. The cast is needed because the handle is typed with a wildcard.
     */
    private static DeferredItem<BlockItem> tooltipped(DeferredBlock<?> block, String id) {
        DeferredItem<BlockItem> item = ModItems.ITEMS.registerItem(id,
                p -> new HovertextBlockItem((Block) block.get(), p.useBlockDescriptionPrefix(),
                        Component.translatable("block.exfilcraft." + id + "_tooltip")
                                .withStyle(ChatFormatting.GRAY)));
        // Adding the item after registering it keeps BLOCK_ITEMS in the same order as the fields.
        BLOCK_ITEMS.add(item);
        return item;
    }

    /**
     * This works like tooltipped but also raises rarity to RARE. useBlockDescriptionPrefix is
     * kept, so the item shows the block's translated name.
     */
    private static DeferredItem<BlockItem> fossil(DeferredBlock<?> block, String id) {
        DeferredItem<BlockItem> item = ModItems.ITEMS.registerItem(id,
                p -> new HovertextBlockItem((Block) block.get(),
                        p.useBlockDescriptionPrefix().rarity(Rarity.RARE),
                        Component.translatable("block.exfilcraft." + id + "_tooltip")
                                .withStyle(ChatFormatting.GRAY)));
        // Fossils join the same BLOCK_ITEMS list as every other block item, so code reading the
        // list does not treat them separately.
        BLOCK_ITEMS.add(item);
        return item;
    }
}
