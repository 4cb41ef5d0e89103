/*
 * Clears the stems attached to a pumpkin or melon broken in a home dimension on the server, so
 * each fruit harvest at home costs its stem unless the stem was fertilized. onBreak checks the
 * side, dimension and block, then hands the fruit position to stripFruitStem, which can also be
 * called directly. Fertilized marks live in FertilizedCropData, keyed by block position, and one
 * mark is spent per fruit harvest.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HomeCropLimitHandler {

    private HomeCropLimitHandler() {
    }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        // Client-side breaks are ignored, since FertilizedCropData and setBlock are used only with
        // a ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!ModDimensions.isHomeLevel(level.dimension())) {
            return;
        }
        Block broken = event.getState().getBlock();
        if (broken != Blocks.PUMPKIN && broken != Blocks.MELON) {
            return;
        }

        stripFruitStem(level, event.getPos());
    }

    /**
     * Removes the stems attached to a melon/pumpkin at the given position. A fertilized stem
     * stays and only spends its fertilized mark; an unfertilized one is removed.
     */
    public static void stripFruitStem(ServerLevel level, BlockPos fruitPos) {
        FertilizedCropData fertilized = FertilizedCropData.get(level);
        // Checks the four horizontal neighbours, the only positions an attached stem can occupy.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = fruitPos.relative(dir);
            BlockState neighbor = level.getBlockState(neighborPos);
            if (!(neighbor.getBlock() instanceof AttachedStemBlock)) {
                continue;
            }
            // An attached stem faces the fruit it feeds: a stem found with dir WEST faces EAST,
            // the opposite of dir, so a stem feeding some other fruit is skipped.
            Direction attachedTo = neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING);
            if (attachedTo != dir.getOpposite()) {
                continue;
            }
            // The mark is removed but the stem stays, so the next fruit it grows will take the
            // stem unless it is fertilized again.
            if (fertilized.isFertilized(neighborPos)) {
                fertilized.remove(neighborPos);
            } else {
                // Flag 3 both updates neighbours and syncs clients, so players see the stem
                // disappear.
                level.setBlock(neighborPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }
}
