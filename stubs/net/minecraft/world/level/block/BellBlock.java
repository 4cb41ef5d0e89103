// Stand-in for Minecraft's class BellBlock: a bell, hung by how it was set (floor, ceiling, one wall or two) and
// rung by a use on a side its attachment leaves open.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class BellBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BellAttachType> ATTACHMENT = BlockStateProperties.BELL_ATTACHMENT;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public BellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BellBlock> codec() {
        return null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, ATTACHMENT, POWERED);
    }

    // Set on a top face it stands on the floor, on a bottom face it hangs from the ceiling (both facing the way the
    // player looks); on a side it hangs from that wall, or between two walls when the far side is solid too.
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        BlockState state = defaultBlockState();
        if (face.getAxis() == Direction.Axis.Y) {
            return state.setValue(ATTACHMENT, face == Direction.UP ? BellAttachType.FLOOR : BellAttachType.CEILING)
                    .setValue(FACING, context.getHorizontalDirection());
        }
        BlockPos far = context.getClickedPos().relative(face);
        boolean both = context.getLevel().getBlockState(far).isFaceSturdy(context.getLevel(), far, face.getOpposite());
        return state.setValue(ATTACHMENT, both ? BellAttachType.DOUBLE_WALL : BellAttachType.SINGLE_WALL)
                .setValue(FACING, face);
    }

    /** A use on a side that rings the bell rings it (a block change the level hears); any other use passes. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!isProperHit(state, hit.getDirection(), hit.getLocation().y - pos.getY())) return InteractionResult.PASS;
        if (!level.isClientSide()) level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        return InteractionResult.SUCCESS;
    }

    // Never the top or bottom, nor above the bell's lip; a floor bell on the faces along its facing, a wall bell on
    // those across it, a ceiling bell on any side.
    private static boolean isProperHit(BlockState state, Direction face, double height) {
        if (face.getAxis() == Direction.Axis.Y || height > 0.8124F) return false;
        Direction facing = state.getValue(FACING);
        return switch (state.getValue(ATTACHMENT)) {
            case FLOOR -> facing.getAxis() == face.getAxis();
            case SINGLE_WALL, DOUBLE_WALL -> facing.getAxis() != face.getAxis();
            case CEILING -> true;
        };
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }
}
