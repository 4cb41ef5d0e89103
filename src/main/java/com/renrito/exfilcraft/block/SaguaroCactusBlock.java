/*
 * Keeps each saguaro piece's SHAPE in step with its neighbours. Placement picks a first shape from
 * the clicked face and the cactus above and below, and updateShape works it out again whenever a
 * neighbour changes. Both use the same tests: a trunk is a piece of this block shaped UP_DOWN, and
 * an arm is a piece lying along the axis that points back at this one. When several sides qualify,
 * the fixed north, east, south, west order of HORIZONTALS decides which one wins.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A saguaro cactus whose shape (trunk, straight arm or upturned elbow) follows the cactus blocks
 * around it.
 */
public class SaguaroCactusBlock extends Block {
    public static final MapCodec<SaguaroCactusBlock> CODEC = simpleCodec(SaguaroCactusBlock::new);
    public static final EnumProperty<SaguaroCactusShape> SHAPE = EnumProperty.create(
            "shape", SaguaroCactusShape.class);

    /** Checked clockwise. */
    private static final Direction[] HORIZONTALS = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    public SaguaroCactusBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState().setValue(SHAPE, SaguaroCactusShape.UP_DOWN));
    }

    @Override
    public MapCodec<SaguaroCactusBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }

    /**
     * Maps a side to the straight arm lying along its axis, so EAST and WEST give EAST_WEST, and
     * NORTH and SOUTH give NORTH_SOUTH.
     */
    private static SaguaroCactusShape armShape(Direction direction) {
        return direction.getAxis() == Direction.Axis.X
                ? SaguaroCactusShape.EAST_WEST
                : SaguaroCactusShape.NORTH_SOUTH;
    }

    /**
     * Callers pass only horizontal directions, so the default branch stands for WEST.
     */
    private static SaguaroCactusShape elbowShape(Direction direction) {
        return switch (direction) {
            case NORTH -> SaguaroCactusShape.NORTH_UP;
            case EAST -> SaguaroCactusShape.EAST_UP;
            case SOUTH -> SaguaroCactusShape.SOUTH_UP;
            default -> SaguaroCactusShape.WEST_UP;
        };
    }

    /**
     * Reverses elbowShape. It returns null for trunk and straight-arm shapes, and callers use that
     * null to tell whether this piece is an elbow.
     */
    private static @Nullable Direction elbowDirection(SaguaroCactusShape shape) {
        return switch (shape) {
            case NORTH_UP -> Direction.NORTH;
            case EAST_UP -> Direction.EAST;
            case SOUTH_UP -> Direction.SOUTH;
            case WEST_UP -> Direction.WEST;
            default -> null;
        };
    }

    private boolean isTrunk(BlockState state) {
        return state.is(this) && state.getValue(SHAPE) == SaguaroCactusShape.UP_DOWN;
    }

    /**
     * A neighbour counts as an arm only when it runs along that side's axis: an EAST_WEST piece to
     * the east counts, a NORTH_SOUTH piece there does not.
     */
    private boolean isArm(BlockState state, Direction side) {
        return state.is(this) && state.getValue(SHAPE) == armShape(side);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction directionToNeighbour,
                                     BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        SaguaroCactusShape shape = state.getValue(SHAPE);
        boolean trunkAbove = isTrunk(level.getBlockState(pos.above()));
        boolean trunkBelow = isTrunk(level.getBlockState(pos.below()));

        // With a trunk above: an elbow at the bottom of the column whose arm is gone turns towards
        // another adjoining arm, and a piece with no adjoining arm at all becomes trunk.
        if (trunkAbove) {
            Direction elbow = elbowDirection(shape);
            // An elbow at the bottom of the column whose own arm has gone looks for another one.
            // The loop keeps overwriting, so the last match in HORIZONTALS order wins: EAST_UP
            // with arms to the south and west becomes WEST_UP.
            if (!trunkBelow && elbow != null && !isArm(level.getBlockState(pos.relative(elbow)), elbow)) {
                for (Direction side : HORIZONTALS) {
                    if (side != elbow && isArm(level.getBlockState(pos.relative(side)), side)) {
                        shape = elbowShape(side);
                    }
                }
            }
            // This also turns a straight arm that has a trunk above it into trunk when no arm
            // adjoins it.
            if (!hasAnyArm(level, pos)) {
                shape = SaguaroCactusShape.UP_DOWN;
            }
        }

        // At the bottom of a column, an adjoining arm turns this piece into an elbow towards it.
        if (!trunkBelow && trunkAbove) {
            for (Direction side : HORIZONTALS) {
                if (isArm(level.getBlockState(pos.relative(side)), side)) {
                    Direction elbow = elbowDirection(shape);
                    // The first arm found wins, because once shape is an elbow only that same side
                    // matches again. A trunk with arms to the north and east becomes NORTH_UP, and
                    // an elbow whose arm is still there keeps it.
                    if (elbow == null || elbow == side) {
                        shape = elbowShape(side);
                    }
                }
            }
        }

        // Without a trunk above, an elbow straightens into an arm along its direction.
        if (!trunkAbove) {
            // NORTH_UP becomes NORTH_SOUTH, for example; trunks and straight arms keep their shape
            // here.
            Direction elbow = elbowDirection(shape);
            if (elbow != null) {
                shape = armShape(elbow);
            }
        }
        return state.setValue(SHAPE, shape);
    }

    private boolean hasAnyArm(BlockGetter level, BlockPos pos) {
        for (Direction side : HORIZONTALS) {
            if (isArm(level.getBlockState(pos.relative(side)), side)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Direction face = context.getClickedFace();
        // Clicking the east face of a block puts this piece to its east, so the elbow points WEST,
        // back at that block.
        if (face.getAxis().isHorizontal()
                && !isTrunk(context.getLevel().getBlockState(pos.below()))
                && isTrunk(context.getLevel().getBlockState(pos.above()))) {
            // Placed against a side with a trunk above and none below: an elbow turning up.
            return this.defaultBlockState().setValue(SHAPE, elbowShape(face.getOpposite()));
        }
        // A vertical face gives a trunk, and a horizontal face gives an arm lying along it, so an
        // EAST face gives EAST_WEST.
        return this.defaultBlockState().setValue(SHAPE,
                face.getAxis() == Direction.Axis.Y ? SaguaroCactusShape.UP_DOWN : armShape(face));
    }
}
