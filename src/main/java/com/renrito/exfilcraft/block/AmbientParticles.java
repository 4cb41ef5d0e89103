package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Shared "ambient motes" helper for block ambient animations.
 *
 * <p>Spawns a few decorative particles at random offsets around {@code pos}, skipping
 * cells with a full collision shape so motes never appear inside solid blocks.
 *
 * <p>The particle is supplied by the caller: pass the registered particle type for a
 * fixed tint, or a {@link ColorParticleOption} for a per-call tint.
 */
public final class AmbientParticles {

    private AmbientParticles() {}

    /**
     * Spawns at most one burst of {@code motesPerBurst} motes this tick, gated by a
     * {@code rollChance} probability so the emission rate stays low and ambient.
     *
     * @param spreadXZ horizontal random radius (offset ranges over [-spreadXZ, spreadXZ])
     * @param yMin     lowest vertical offset, inclusive
     * @param yMax     highest vertical offset, inclusive
     */
    public static void scatter(Level level, BlockPos pos, RandomSource random,
                               ParticleOptions particle, float rollChance, int motesPerBurst,
                               int spreadXZ, int yMin, int yMax) {
        // Example: rollChance 0.1 bursts on about one call in ten. A value of 1 or more bursts
        // every call; 0 or less never bursts.
        if (random.nextFloat() >= rollChance) return;
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < motesPerBurst; i++) {
            // Mth.nextInt is inclusive at both ends. With spreadXZ 2, motes land in a 5×5 area of
            // columns.
            cell.set(
                pos.getX() + Mth.nextInt(random, -spreadXZ, spreadXZ),
                pos.getY() + Mth.nextInt(random, yMin, yMax),
                pos.getZ() + Mth.nextInt(random, -spreadXZ, spreadXZ)
            );
            // A cell blocked by a full block is skipped, not retried, so a burst can spawn fewer
            // motes.
            if (level.getBlockState(cell).isCollisionShapeFullBlock(level, cell)) continue;
            // The random fraction puts each mote somewhere inside its cell. Zero velocity leaves
            // the particle's own motion in charge.
            level.addParticle(particle,
                cell.getX() + random.nextDouble(),
                cell.getY() + random.nextDouble(),
                cell.getZ() + random.nextDouble(),
                0, 0, 0);
        }
    }

    /**
     * The prismarite sparkle shimmer. Horizontal spread 2, vertical offsets from 0
     * (or -2 when {@code hanging}) up to 2.
     */
    public static void prismarite(Level level, BlockPos pos, RandomSource random,
                                  float rollChance, int motesPerBurst, boolean hanging) {
        // Hanging blocks also shimmer up to 2 blocks below.
        scatter(level, pos, random, ModParticles.PRISMARITE_SPARKLE.get(),
            rollChance, motesPerBurst, 2, hanging ? -2 : 0, 2);
    }

    /** The bioshroom spore shimmer, tinted with the given colour. */
    public static void bioshroomSpores(Level level, BlockPos pos, RandomSource random,
                                       int color, float rollChance, int spreadXZ) {
        // Spores use 2 motes per burst and reuse spreadXZ as the top vertical offset.
        scatter(level, pos, random,
            ColorParticleOption.create(
                ModParticles.FLOATING_SPORE.get(), color),
            rollChance, 2, spreadXZ, 0, spreadXZ);
    }
}
