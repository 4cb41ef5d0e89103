package com.renrito.exfilcraft.worldgen.inject;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.SurfaceRules;
import org.junit.jupiter.api.Test;

/** The `exfilcraft:slope` surface condition the RU surface rules use for cliffs: the spread of the four neighbours' surfaces. */
class SurfaceSlopeTest {

    private static void column(ServerLevel level, int x, int z, int top) {
        for (int y = 60; y < top; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 2);
    }

    @Test
    void slopeIsTheNeighbourSpreadBoundedBothWaysAndComputedOncePerColumn() {
        ServerLevel level = new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/slope")));
        // Around (5, 5): surfaces at 64 (north), 70 (south), 66 (west), 68 (east): a spread of 6.
        column(level, 5, 4, 64);
        column(level, 5, 6, 70);
        column(level, 4, 5, 66);
        column(level, 6, 5, 68);
        SurfaceRules.Context ctx = new SurfaceRules.Context(level.getChunk(0, 0));
        ctx.updateXZ(5, 5);
        SurfaceRules.Condition inBand = new RuSlopeCondition(3, 6).apply(ctx);
        assertTrue(inBand.test(), "6 lies in 3..6");
        assertFalse(new RuSlopeCondition(7, 10).apply(ctx).test());
        assertFalse(new RuSlopeCondition(0, 5).apply(ctx).test());
        assertTrue(RuSlopeCondition.atLeast(6).apply(ctx).test());

        // Same column: the first answer is kept even if the terrain changes under it.
        column(level, 5, 6, 90);
        assertTrue(inBand.test());
        // Another column is probed afresh: around (9, 9) everything is flat.
        ctx.updateXZ(9, 9);
        assertFalse(inBand.test());

        var decoded = RuSlopeCondition.CODEC.codec().parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"min_difference\": 2, \"max_difference\": 4}")).getOrThrow();
        assertEquals(new RuSlopeCondition(2, 4), decoded);
    }
}
