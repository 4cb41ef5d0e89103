// Stand-in for Minecraft's class FlintAndSteelItem: the fire-starting item.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }

    // Used on an unlit, dry campfire it lights it; on another block it sets fire in the air beside the face used.
    // Either way it wears by one.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof CampfireBlock && !state.getValue(CampfireBlock.LIT)
                && !state.getValue(CampfireBlock.WATERLOGGED)) {
            level.setBlock(pos, state.setValue(CampfireBlock.LIT, true), Block.UPDATE_ALL_IMMEDIATE);
            level.gameEvent(context.getPlayer(), GameEvent.BLOCK_CHANGE, pos);
        } else {
            BlockPos fire = pos.relative(context.getClickedFace());
            if (!level.getBlockState(fire).isAir()) return InteractionResult.FAIL;
            level.setBlock(fire, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
            level.gameEvent(context.getPlayer(), GameEvent.BLOCK_PLACE, fire);
        }
        if (context.getPlayer() != null) context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand());
        return InteractionResult.SUCCESS;
    }
}
