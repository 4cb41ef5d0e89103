/*
 * Gives the vent its look through client-side particles chosen by what sits directly above it. The
 * block has no state and keeps no data. Each animate tick adds one particle at the top face, a
 * little off centre at random.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The chimney on top of a geyser's rock stack or a surface vent. It streams bubbles into water
 * above it and smoke into open air.
 */
public class HydrothermalVentBlock extends Block {
    public static final MapCodec<HydrothermalVentBlock> CODEC = simpleCodec(HydrothermalVentBlock::new);

    /** A centred chimney 12 pixels wide, the full cell high. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 16.0);

    public HydrothermalVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HydrothermalVentBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        BlockPos above = pos.above();
        // Each offset is (r - 0.5) * 0.3 with r in [0, 1), so x and z fall within 0.15 of the
        // block centre, for example from X + 0.35 up to just under X + 0.65.
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.3;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.3;
        // Any fluid above, checked first, gives bubbles. Otherwise open air gives smoke, and a
        // solid block or anything else gives nothing.
        if (!level.getFluidState(above).isEmpty()) {
            // Bubbles rise at 0.2 per tick, faster than the 0.07 of the smoke.
            level.addParticle(ParticleTypes.BUBBLE, x, pos.getY() + 1.0, z, 0.0, 0.2, 0.0);
        } else if (level.getBlockState(above).isAir()) {
            level.addParticle(ParticleTypes.LARGE_SMOKE, x, pos.getY() + 1.0, z, 0.0, 0.07, 0.0);
        }
    }
}
