// Stand-in for Minecraft's interface BlockGetter: reads block states, block entities and fluids by position.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }

    /** Walks the segment in small steps; the first block that is not air (every block a full cube) is hit, on
     *  the face the walk entered it by, a fluid only as the context's fluid mode counts it. Misses at the end point
     *  otherwise. */
    default BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        double length = from.distanceTo(to);
        BlockPos last = BlockPos.containing(from);
        for (double d = 0; d <= length; d += 0.05) {
            net.minecraft.world.phys.Vec3 at = length == 0 ? from : from.lerp(to, d / length);
            BlockPos pos = BlockPos.containing(at);
            if (!pos.equals(last) || d == 0) {
                net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
                if (!state.isAir() && (!state.liquid() || fluidCounts(context.fluid(), state.getFluidState()))) {
                    Direction face = pos.equals(last) ? Direction.UP
                            : Direction.getNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                    return new BlockHitResult(at, face, pos, false);
                }
                last = pos;
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    private static boolean fluidCounts(ClipContext.Fluid mode, FluidState fluid) {
        return switch (mode) {
            case NONE -> false;
            case SOURCE_ONLY -> fluid.isSource();
            case ANY -> !fluid.isEmpty();
            case WATER -> fluid.is(net.minecraft.tags.FluidTags.WATER);
        };
    }
}
