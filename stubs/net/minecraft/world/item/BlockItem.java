// Stand-in for Minecraft's class BlockItem: an item that places a block.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    // The game's step: the block's placement state where the click lands, the stack's components onto the
    // new block entity, then the block's setPlacedBy; a player's placement posts EntityPlaceEvent (cancelled:
    // every block the placement set is put back, nothing used up); one item is used up (none with infinite materials).
    public InteractionResult place(BlockPlaceContext context) {
        BlockState state = context.canPlace() ? getPlacementState(context) : null;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState before = level.getBlockState(pos);
        level.capturedBlocks = new LinkedHashMap<>();
        if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            level.capturedBlocks = null;
            return InteractionResult.FAIL;
        }
        ItemStack stack = context.getItemInHand();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.applyComponentsFromItemStack(stack);
            blockEntity.setChanged();
        }
        state.getBlock().setPlacedBy(level, pos, state, context.getPlayer(), stack);
        Map<BlockPos, BlockState> captured = level.capturedBlocks;
        level.capturedBlocks = null;
        if (context.getPlayer() != null) {
            BlockState against = context.replacingClickedOnBlock() ? before
                    : level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, against,
                    context.getPlayer())).isCanceled()) {
                captured.forEach((at, was) -> level.setBlock(at, was, Block.UPDATE_ALL_IMMEDIATE));
                return InteractionResult.FAIL;
            }
        }
        if (context.getPlayer() == null || !context.getPlayer().hasInfiniteMaterials()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }
}
