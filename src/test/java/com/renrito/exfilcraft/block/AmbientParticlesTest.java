/*
 * Calls block animateTick on a client level that records each addParticle call instead of drawing
 * it, then checks the type, colour and position of the recorded particles. The shared host is
 * started once before the tests so the mod's blocks and particle types exist. The bioshroom test
 * puts a 5 by 5 stone roof one block above the plant and ticks 500 times with a fixed seed. The
 * reward chest test ticks 300 times and checks soul particles at a fixed height and horizontal
 * band.
 */
package com.renrito.exfilcraft.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Client-side ambience of the cave plants and reward chests: spores in the open air around them, wisps above. */
class AmbientParticlesTest {
    /**
     * Keeps one particle and its spawn position; the velocity is discarded.
     */
    record Mote(ParticleOptions particle, Vec3 at) {
    }

    static final class RecordingLevel extends ClientLevel {
        final List<Mote> motes = new ArrayList<>();

        RecordingLevel() {
            // The level's own random is seeded, so runs repeat.
            super(Level.OVERWORLD, RandomSource.create(7));
        }

        @Override
        public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
            motes.add(new Mote(particle, new Vec3(x, y, z)));
        }
    }

    @BeforeAll
    static void boot() {
        Host.shared();
    }

    @Test
    void aBioshroomReleasesItsColouredSporesOnlyIntoOpenCellsAroundIt() {
        RecordingLevel level = new RecordingLevel();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.BLUE_BIOSHROOM.get().defaultBlockState(), 3);
        // The roof covers x and z from -2 to 2 at y 65, directly over the plant.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) level.setBlock(pos.offset(dx, 1, dz), Blocks.STONE.defaultBlockState(), 3);
        }
        RandomSource random = RandomSource.create(42);
        // animateTick is called directly with a seeded random, so the particle count is
        // repeatable.
        for (int i = 0; i < 500; i++) {
            level.getBlockState(pos).getBlock().animateTick(level.getBlockState(pos), level, pos, random);
        }
        assertTrue(level.motes.size() > 20, "about one burst of two in ten ticks: " + level.motes.size());
        for (Mote mote : level.motes) {
            ColorParticleOption spore = (ColorParticleOption) mote.particle();
            assertEquals(ModParticles.FLOATING_SPORE.get(), spore.getType());
            // The mask drops the top byte, so only the low 24 colour bits are compared.
            assertEquals(0x8EE5FF, spore.getColor() & 0xFFFFFF);
            BlockPos cell = BlockPos.containing(mote.at());
            // Every spore lands within two blocks sideways and between y 64 and 66.
            assertTrue(Math.abs(cell.getX()) <= 2 && Math.abs(cell.getZ()) <= 2 && cell.getY() >= 64 && cell.getY() <= 66, cell::toString);
            // With y 65 excluded, spores appear only at the plant's level or above the roof.
            assertTrue(cell.getY() != 65, "never inside the stone roof: " + cell);
        }
    }

    @Test
    void aRewardChestSendsUpASoulWispAboutEveryThirdTick() {
        RecordingLevel level = new RecordingLevel();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.REWARD_CHEST.get().defaultBlockState(), 3);
        RandomSource random = RandomSource.create(9);
        for (int i = 0; i < 300; i++) {
            ModBlocks.REWARD_CHEST.get().animateTick(level.getBlockState(pos), level, pos, random);
        }
        // One wisp roughly every third tick gives about 100 in 300 ticks, so the accepted range is
        // 60 to 140.
        assertTrue(level.motes.size() > 60 && level.motes.size() < 140, "count " + level.motes.size());
        for (Mote mote : level.motes) {
            assertEquals(ParticleTypes.SOUL, mote.particle());
            // Every wisp starts 1.05 above the chest's base at y 64.
            assertEquals(65.05, mote.at().y, 1e-9);
            // x stays within the middle band of block 0; z is not checked.
            assertTrue(mote.at().x >= 0.3 && mote.at().x <= 0.7);
        }
    }
}
