// Stand-in for Minecraft's class BoneMealItem: bone meal, grown into the block it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /** BonemealEvent first (cancelled: nothing happens); then a block that can grow is grown and a bone meal spent. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        ItemStack stack = context.getItemInHand();
        if (NeoForge.EVENT_BUS.post(new BonemealEvent(context.getPlayer(), level, pos, state, stack)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        if (!(state.getBlock() instanceof BonemealableBlock grows) || !grows.isValidBonemealTarget(level, pos, state)) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            if (grows.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                grows.performBonemeal(server, level.getRandom(), pos, state);
            }
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
