package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Temporary basalt that turns back into lava after a random delay. While a living entity is inside it or
 * standing on it, the change is postponed; breaking it turns it back into lava at once.
 */
public class CoolingBasaltBlock extends Block {
    public static final MapCodec<CoolingBasaltBlock> CODEC = simpleCodec(CoolingBasaltBlock::new);

    private static final int MIN_LIFETIME = 100;
    private static final int MAX_LIFETIME = 160;
    private static final int OCCUPIED_RECHECK = 20;

    public CoolingBasaltBlock(Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Mth.nextInt is inclusive, so the delay is 100–160 ticks, about 5–8 seconds. The tick is
        // scheduled on every placement, including piston moves.
        level.scheduleTick(pos, this, Mth.nextInt(level.getRandom(), MIN_LIFETIME, MAX_LIFETIME));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (occupied(level, pos)) {
            // An occupant postpones the change in 20-tick steps with no upper limit.
            level.scheduleTick(pos, this, OCCUPIED_RECHECK);
        } else {
            cool(level, pos);
        }
    }

    /** Whether a living entity is inside the block or in the space just above it. */
    private static boolean occupied(ServerLevel level, BlockPos pos) {
        // AABB(pos) is expanded up by one, so it spans from pos.y to pos.y + 2 and catches
        // entities standing on top.
        return !level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).expandTowards(0, 1, 0)).isEmpty();
    }

    private static void cool(Level level, BlockPos pos) {
        // setBlockAndUpdate notifies neighbours, so the restored lava can flow again.
        level.setBlockAndUpdate(pos, Blocks.LAVA.defaultBlockState());
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack destroyedWith) {
        // super runs first so drops and stats are handled before the block becomes lava.
        super.playerDestroy(level, player, pos, state, blockEntity, destroyedWith);
        // a broken block turns straight back into lava
        cool(level, pos);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Pick-block returns nothing for this block.
        return ItemStack.EMPTY;
    }
}
