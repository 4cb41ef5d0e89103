/*
 * Checks the tint sources the client registers for the mod's blocks and the colours they compute
 * for blocks placed in the client's level. Each test joins a fresh local player and reads the
 * block-tint registration event the boot already posted. `tint` asks a block's first source for
 * its colour at a position, using whatever state the client level holds there. The after-each hook
 * logs the player out, so the next test joins an empty client.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The tint sources the client registers for the mod's blocks, and the colours they give in the world. */
class BlockTintsTest {

    @AfterEach
    void leaveClient() {
        // Runs after every test, so the next test's join starts from an empty client.
        ClientHarness.leave();
    }

    private static Map<Block, List<BlockTintSource>> sources() {
        // The event was posted once at boot, so this returns the same block-to-sources map each
        // time, with each block's sources in registration order.
        return posted(RegisterColorHandlersEvent.BlockTintSources.class).getSources();
    }

    private static int tint(Block block, BlockPos pos) {
        ClientLevel level = Minecraft.getInstance().level;
        // Needs a joined player, since the client level is null without one. A block with no
        // registered sources has no map entry, so `get(block)` returns null and this throws a
        // NullPointerException.
        return sources().get(block).get(0).colorInWorld(level.getBlockState(pos), level, pos);
    }

    @Test
    void tintedBlocksAllGetSourcesCloverTwoAndSilverBirchConstant() {
        join("tintSources");
        var sources = sources();
        for (var b : List.of(ModBlocks.TENANEA_FLOWERS, ModBlocks.WISTERIA_VINES, ModBlocks.EUCALYPTUS_LOG,
                ModBlocks.EUCALYPTUS_WOOD, ModBlocks.PRISMOSS, ModBlocks.HANGING_PRISMARITE, ModBlocks.PEAT_GRASS_BLOCK,
                ModBlocks.GRASS_SPROUTS, ModBlocks.BLADED_TALL_GRASS, ModBlocks.JOSHUA_LEAVES,
                ModBlocks.SILVER_BIRCH_LEAF_LITTER)) {
            // The block's registry id is the failure message, naming which block lacks a source.
            assertTrue(sources.containsKey(b.get()), b.getId().toString());
        }
        // One source per tinted layer of the clover model.
        assertEquals(2, sources.get(ModBlocks.CLOVER.get()).size(), "clover tints both of its layers");
        // The first source for silver birch leaf litter yields a fixed ARGB colour from the block
        // state alone, with no level or position.
        assertEquals(0xFFCCBD33, sources.get(ModBlocks.SILVER_BIRCH_LEAF_LITTER.get()).get(0)
                .color(ModBlocks.SILVER_BIRCH_LEAF_LITTER.get().defaultBlockState()));
    }

    @Test
    void wisteriaStrandTakesLeafTintFadingToWhiteOrIsAWhiteStrand() {
        join("wisteriaTint");
        ClientLevel level = Minecraft.getInstance().level;
        Block vine = ModBlocks.WISTERIA_VINES.get();
        // -1 means not found yet; the search stops once both kinds of strand are found, or after
        // 40 columns.
        int tinted = -1, white = -1;
        for (int x = 0; x < 40 && (tinted < 0 || white < 0); x++) {
            // Each column x gets a sky wisteria leaf block at y 70, with a six-block vine strand
            // from y 69 down to y 64. Flag 3 updates neighbours and clients.
            level.setBlock(new BlockPos(x, 70, 0), ModBlocks.SKY_WISTERIA_LEAVES.get().defaultBlockState(), 3);
            for (int y = 64; y < 70; y++) level.setBlock(new BlockPos(x, y, 0), vine.defaultBlockState(), 3);
            // The vine directly under the leaves decides the column's kind: pure white marks a
            // white strand, and any other colour marks a tinted one.
            int top = tint(vine, new BlockPos(x, 69, 0));
            if (top == 0xFFFFFFFF) white = x;
            else tinted = x;
        }
        assertTrue(tinted >= 0 && white >= 0, "some strands are white, most are tinted");
        assertEquals(0xFF81CFF9, tint(vine, new BlockPos(tinted, 69, 0)), "right under sky leaves: their tint");
        // Half way from 0xFF81CFF9 to white, channel by channel: (0x81+0xFF)/2 = 0xC0,
        // (0xCF+0xFF)/2 = 0xE7, (0xF9+0xFF)/2 = 0xFC.
        assertEquals(0xFFC0E7FC, tint(vine, new BlockPos(tinted, 66, 0)), "three vines further: half way to white");
        // A white strand is white down to its lowest vine.
        assertEquals(0xFFFFFFFF, tint(vine, new BlockPos(white, 64, 0)));
    }

    @Test
    void rainbowsRepeatAlongTheirAxesAndPrismariteColoursWholeColumns() {
        join("rainbowTints");
        Block log = ModBlocks.EUCALYPTUS_LOG.get();
        // The hue follows x+y+z. (3,10,2) sums to 15 and (3,35,2) to 40, so the two are 25 steps
        // apart, one full cycle. (10,3,2) also sums to 15, and (3,22,2) sums to 27, only 12 steps
        // on.
        assertEquals(tint(log, new BlockPos(3, 10, 2)), tint(log, new BlockPos(3, 35, 2)), "25 diagonal steps: one hue cycle");
        assertEquals(tint(log, new BlockPos(3, 10, 2)), tint(log, new BlockPos(10, 3, 2)), "hue follows x+y+z");
        assertNotEquals(tint(log, new BlockPos(3, 10, 2)), tint(log, new BlockPos(3, 22, 2)));
        Block tenanea = ModBlocks.TENANEA_FLOWERS.get();
        // The tenanea tint cycles in y with period 40, so 20 blocks up is a different colour.
        assertEquals(tint(tenanea, new BlockPos(5, 64, 9)), tint(tenanea, new BlockPos(5, 104, 9)), "repeats every 40 blocks up");
        assertNotEquals(tint(tenanea, new BlockPos(5, 64, 9)), tint(tenanea, new BlockPos(5, 84, 9)));
        Block prismoss = ModBlocks.PRISMOSS.get();
        // Prismoss with the same x and z has the same colour whatever its y.
        assertEquals(tint(prismoss, new BlockPos(7, 0, -4)), tint(prismoss, new BlockPos(7, 90, -4)));
    }
}
