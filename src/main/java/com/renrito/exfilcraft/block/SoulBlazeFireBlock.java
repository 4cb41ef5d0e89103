package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.entity.SoulBurn;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The short-lived blue fire a soul fireball leaves where it lands. Whatever stands in it is set
 * alight with soul fire ({@link SoulBurn}); the fire goes out by itself after a few seconds.
 */
public class SoulBlazeFireBlock extends BaseFireBlock {
    public static final MapCodec<SoulBlazeFireBlock> CODEC = simpleCodec(SoulBlazeFireBlock::new);

    /** Contact damage, as for soul fire. */
    private static final float FIRE_DAMAGE = 2.0F;
    /** Seconds a victim keeps burning. */
    private static final float BURN_SECONDS = 8.0F;
    /** The fire burns out after between MIN_LIFE and MIN_LIFE + LIFE_SPREAD ticks. */
    private static final int MIN_LIFE = 100;
    private static final int LIFE_SPREAD = 60;
    /** A flat sheet of flame, one pixel high, for picking. */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    public SoulBlazeFireBlock(BlockBehaviour.Properties properties) {
        super(properties, FIRE_DAMAGE);
    }

    @Override
    public MapCodec<SoulBlazeFireBlock> codec() {
        return CODEC;
    }

    // Like soul fire, it burns on whatever it was set on.
    @Override
    protected boolean canBurn(BlockState state) {
        return true;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel server) {
            server.scheduleTick(pos, this, MIN_LIFE + server.getRandom().nextInt(LIFE_SPREAD));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.removeBlock(pos, false);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects,
                                boolean precise) {
        if (level.isClientSide() || entity.fireImmune()) return;
        SoulBurn.ignite(entity, BURN_SECONDS);
        entity.hurt(level.damageSources().inFire(), FIRE_DAMAGE);
    }
}
