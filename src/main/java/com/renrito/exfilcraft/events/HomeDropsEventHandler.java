package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HomeDropsEventHandler {

    /** Seed items stripped from unfertilized home drops unless the config lets crops drop seeds. */
    private static final Set<Item> SEED_ITEMS = Set.of(
            Items.WHEAT_SEEDS,
            Items.BEETROOT_SEEDS,
            Items.MELON_SEEDS,
            Items.PUMPKIN_SEEDS,
            Items.TORCHFLOWER_SEEDS,
            Items.PITCHER_POD);

    /** Crops whose unfertilized harvest at home is trimmed to a single item. */
    private static final Set<Item> ONE_PER_HARVEST = Set.of(
            Items.CARROT,
            Items.POTATO);

    /** Whether this item only yields a full harvest when its crop was fertilized. */
    public static boolean needsFertilizer(ItemStack plant) {
        // Only carrot and potato count here; seeds and cocoa have their own rules.
        return ONE_PER_HARVEST.contains(plant.getItem());
    }

    /** The block-side view of the same rule. */
    private static final Set<Block> NEEDS_FERTILIZER_BLOCKS = ONE_PER_HARVEST.stream()
            .filter(item -> item instanceof BlockItem)
            .map(item -> ((BlockItem) item).getBlock())
            .collect(Collectors.toUnmodifiableSet());

    public static boolean needsFertilizer(BlockState state) {
        return NEEDS_FERTILIZER_BLOCKS.contains(state.getBlock());
    }

    private HomeDropsEventHandler() {
    }

    /**
     * The at-home drop rules applied to a plain list of stacks. Saplings are always stripped;
     * when the block wasn't fertilized, seeds are gated and one-per-harvest crops and cocoa beans
     * are trimmed to one, otherwise the fertilized mark is spent.
     */
    public static void applyHomeRules(ServerLevel level, BlockPos pos, BlockState state, List<ItemStack> drops) {
        // Saplings go first, before the fertilizer check, so even a fertilized block never drops
        // them.
        drops.removeIf(s -> s.is(ItemTags.SAPLINGS));
        boolean fertilized = FertilizedCropData.get(level).isFertilized(pos);
        if (!fertilized && !ExfilCraftConfig.CROPS_DROP_SEEDS.get()) {
            drops.removeIf(s -> SEED_ITEMS.contains(s.getItem()));
        }
        // Only the cocoa-bean stacks are trimmed; any other stack from the pod keeps its count.
        if (!fertilized && state.is(Blocks.COCOA)) {
            for (ItemStack s : drops) {
                if (s.is(Items.COCOA_BEANS)) {
                    s.setCount(1);
                }
            }
        }
        // For example, an unfertilized potato crop dropping 3 potatoes yields 1, while a
        // fertilized one keeps all 3.
        if (!fertilized) {
            for (ItemStack s : drops) {
                if (ONE_PER_HARVEST.contains(s.getItem())) {
                    s.setCount(1);
                }
            }
        }
        // The mark is spent last, after every rule above has read it, and only when one was
        // present.
        if (fertilized) {
            FertilizedCropData.get(level).remove(pos);
        }
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!ModDimensions.isHomeLevel(event.getLevel().dimension())) {
            return;
        }

        // Same order as applyHomeRules: saplings are dropped whatever the fertilizer state.
        event.getDrops().removeIf(itemEntity -> itemEntity.getItem().is(ItemTags.SAPLINGS));

        FertilizedCropData fertilized = FertilizedCropData.get(event.getLevel());
        boolean fertilizedBlock = fertilized.isFertilized(event.getPos());
        // The mark is removed right away, but fertilizedBlock keeps the value read before removal,
        // so the checks below still treat this harvest as fertilized.
        if (fertilizedBlock) {
            // The fertilized mark is spent on this harvest.
            fertilized.remove(event.getPos());
        }
        if (!fertilizedBlock && !ExfilCraftConfig.CROPS_DROP_SEEDS.get()) {
            event.getDrops().removeIf(itemEntity -> SEED_ITEMS.contains(itemEntity.getItem().getItem()));
        }

        // The flint rule ignores fertilizer and applies to every gravel break at home.
        if (!ExfilCraftConfig.HOME_GRAVEL_DROPS_FLINT.get() && event.getState().is(Blocks.GRAVEL)) {
            event.getDrops().removeIf(itemEntity -> itemEntity.getItem().is(Items.FLINT));
        }

        if (!fertilizedBlock && event.getState().is(Blocks.COCOA)) {
            for (ItemEntity drop : event.getDrops()) {
                if (drop.getItem().is(Items.COCOA_BEANS)) {
                    drop.getItem().setCount(1);
                }
            }
        }

        if (!fertilizedBlock) {
            for (ItemEntity drop : event.getDrops()) {
                if (ONE_PER_HARVEST.contains(drop.getItem().getItem())) {
                    // This trims the stack inside the dropped entity, so 3 carrots become 1
                    // carrot.
                    drop.getItem().setCount(1);
                }
            }
        }
    }
}
