/*
 * Checks where EndGatewayPlacer.safeLanding puts a traveller who arrives at the pinned point (0,
 * 90, 0). Each case builds a fresh test level under its own dimension id, so blocks set for one
 * case are absent from the others. The returned spot is one block above the chosen standing block.
 * When nothing is found, the pinned point itself is returned and a pad is built under it.
 */
package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Where an outer-End gateway drops a traveller: platform, surface, nearby sweep, else a pad. */
class EndGatewayLandingTest {
    /**
     * The target every case passes in. Terrain is built below it or beside it.
     */
    private static final BlockPos PINNED = new BlockPos(0, 90, 0);

    private static ServerLevel level(String name) {
        return new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/" + name)));
    }

    /**
     * Lays a 5x5 square of end stone centred on (cx, cz) at height y, with flag 2.
     */
    private static void platform(ServerLevel level, int cx, int y, int cz) {
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) level.setBlock(new BlockPos(cx + dx, y, cz + dz), Blocks.END_STONE.defaultBlockState(), 2);
    }

    @Test
    void prefersAPlatformThenAnySurfaceInTheColumn() {
        ServerLevel level = level("gateway_platform");
        platform(level, 0, 40, 0);
        level.setBlock(new BlockPos(0, 70, 0), Blocks.OBSIDIAN.defaultBlockState(), 2); // lone block above
        // The platform at y 40 wins over the lone obsidian at y 70, even though the obsidian is
        // nearer to y 90.
        assertEquals(new BlockPos(0, 41, 0), EndGatewayPlacer.safeLanding(level, PINNED), "the 5x5 platform wins");
        ServerLevel pillar = level("gateway_pillar");
        pillar.setBlock(new BlockPos(0, 70, 0), Blocks.OBSIDIAN.defaultBlockState(), 2);
        // With no platform in the column, the top of the single block is accepted.
        assertEquals(new BlockPos(0, 71, 0), EndGatewayPlacer.safeLanding(pillar, PINNED));
    }

    @Test
    void sweepsOutwardThenPadsAsALastResort() {
        ServerLevel level = level("gateway_sweep");
        platform(level, 16, 50, 0);
        // The pinned column is empty, so the outward sweep finds the platform 16 blocks east.
        assertEquals(new BlockPos(16, 51, 0), EndGatewayPlacer.safeLanding(level, PINNED));
        ServerLevel empty = level("gateway_void");
        // An empty level returns the pinned point unchanged and leaves a solid 5x5 pad one block
        // below it.
        assertEquals(PINNED, EndGatewayPlacer.safeLanding(empty, PINNED));
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) assertFalse(empty.getBlockState(PINNED.offset(dx, -1, dz)).isAir(), "pad");
    }
}
