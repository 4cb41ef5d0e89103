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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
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

    /** Walks the segment's blocks in small steps; the first whose shape (as the context's block mode picks it) the
     *  segment meets is hit where it enters that shape, on that face; a fluid block is met up to its surface, only as
     *  the context's fluid mode counts it. Misses at the end point otherwise. */
    default BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.05);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(steps == 0 ? from : from.lerp(to, (double) i / steps));
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            FluidState fluid = state.getFluidState();
            VoxelShape shape = !state.liquid() ? context.getBlockShape(state, this, pos)
                    : fluidCounts(context.fluid(), fluid) ? Shapes.box(0, 0, 0, 1, fluid.getHeight(this, pos), 1)
                    : Shapes.empty();
            BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null) return hit;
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
