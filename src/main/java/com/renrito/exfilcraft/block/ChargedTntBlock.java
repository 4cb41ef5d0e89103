/*
 * Turns the block into a primed charged TNT entity when a trigger fires and clears the position.
 * Four triggers call prime and then remove the block: redstone power on placement, power arriving
 * from a neighbour change, a burning projectile, and use with flint and steel or a fire charge.
 * Being caught in another explosion instead spawns a primed entity with a shortened random fuse.
 * The block never drops as an item from an explosion.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.entity.ChargedPrimedTnt;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * TNT with a stronger blast. It is lit like vanilla TNT (flint and steel, a fire charge, a
 * redstone signal when placed, or another explosion) and turns into a {@link ChargedPrimedTnt}.
 * The block entity only carries the energy-shell renderer.
 */
public class ChargedTntBlock extends BaseEntityBlock {
    public static final MapCodec<ChargedTntBlock> CODEC = simpleCodec(ChargedTntBlock::new);

    public ChargedTntBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<ChargedTntBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChargedTntBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The block check skips state changes within this same block, so only a real placement
        // into a powered spot primes it.
        if (!oldState.is(state.getBlock()) && level.hasNeighborSignal(pos)) {
            prime(level, pos, null);
            level.removeBlock(pos, false);
        }
    }

    // A signal arriving after placement lights it too.
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.hasNeighborSignal(pos)) {
            prime(level, pos, null);
            level.removeBlock(pos, false);
        }
    }

    // A burning projectile sets it off, as it does vanilla TNT.
    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level instanceof ServerLevel && projectile.isOnFire()) {
            BlockPos pos = hit.getBlockPos();
            // The shooter counts as the igniter only when it is a living entity; otherwise the
            // charge has no igniter.
            prime(level, pos, projectile.getOwner() instanceof LivingEntity owner ? owner : null);
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.FLINT_AND_STEEL) && !stack.is(Items.FIRE_CHARGE)) {
            // Any other item falls through to the empty-hand interaction instead of lighting the
            // block.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        prime(level, pos, player);
        // Cleared with immediate updates on both sides; prime itself does nothing on the client.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
        // Creative players keep the item; otherwise flint and steel loses one durability and a
        // fire charge is used up.
        if (!player.isCreative()) {
            if (stack.is(Items.FLINT_AND_STEEL)) {
                stack.hurtAndBreak(1, player, hand);
            } else {
                stack.consume(1, player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void wasExploded(ServerLevel level, BlockPos pos, Explosion explosion) {
        ChargedPrimedTnt primed = new ChargedPrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                explosion.getIndirectSourceEntity());
        // A chain-lit charge goes off sooner, as vanilla TNT does.
        int fuse = primed.getFuse();
        // With fuse F, the new fuse runs from F/8 up to F/8 + F/4 - 1; for a fuse of 80 that is 10
        // to 29 ticks. nextInt needs F/4 to be positive, so F must be at least 4.
        primed.setFuse(level.getRandom().nextInt(fuse / 4) + fuse / 8);
        level.addFreshEntity(primed);
    }

    @Override
    public boolean dropFromExplosion(Explosion explosion) {
        // No item drops when an explosion destroys the block; wasExploded spawns the primed charge
        // instead.
        return false;
    }

    /** Spawns the primed charge at the block; the caller removes the block. */
    private static void prime(Level level, BlockPos pos, @Nullable LivingEntity igniter) {
        // On the client nothing spawns and no sound plays.
        if (!(level instanceof ServerLevel server)) return;
        ChargedPrimedTnt primed = new ChargedPrimedTnt(server, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, igniter);
        server.addFreshEntity(primed);
        // The sound plays at the new entity's position with a null player, so every nearby player
        // hears it.
        server.playSound(null, primed.getX(), primed.getY(), primed.getZ(), SoundEvents.TNT_PRIMED,
                SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
