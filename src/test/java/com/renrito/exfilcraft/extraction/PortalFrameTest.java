/*
 * Tests the extraction portal frame that `PortalFrame` builds around a fixed anchor in the
 * overworld. The checks cover its blocks when opened and closed, the portal plane and lit corners,
 * the activator's state and arming timing, and how the activator block entity saves and loads that
 * timing. The frame lies in the z = 0 plane, 4 blocks wide (x 0 to 3) and 5 high (y 0 to 4), and
 * the activator sits at (3, 0, -1). Every test cleans the whole area afterwards, because the
 * server is shared.
 */
package com.renrito.exfilcraft.extraction;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.block.RunicPortalStoneBlock;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The extraction portal frame stamped in the world, its plane and activator, and the activator's saved timing. */
class PortalFrameTest {
    /**
     * Anchor of the frame. Every check is made at an offset from this block.
     */
    private static final BlockPos A = new BlockPos(7000, 100, 7000);
    private final Host host = Host.shared();

    private ServerLevel level() {
        return host.server().overworld();
    }

    @AfterEach
    void wipe() {
        for (BlockPos p : BlockPos.betweenClosed(A.offset(-1, -8, -2), A.offset(4, 5, 2))) {
            level().setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * The block at an offset from the anchor.
     */
    private Block at(int dx, int dy, int dz) {
        return level().getBlockState(A.offset(dx, dy, dz)).getBlock();
    }

    /**
     * Checks the four corners at x 0 or 3 and y 0 or 4. It asserts that each one is a runic portal
     * stone, and returns true only when all four are lit.
     */
    private boolean cornersLit() {
        boolean all = true;
        for (int dx : new int[] {0, 3}) for (int dy : new int[] {0, 4}) {
            BlockState s = level().getBlockState(A.offset(dx, dy, 0));
            assertTrue(s.getBlock() instanceof RunicPortalStoneBlock, "corner " + dx + "," + dy);
            all &= s.getValue(RunicPortalStoneBlock.LIT);
        }
        return all;
    }

    /**
     * The activator's block entity at its fixed position. This cast is valid only while the
     * activator block is there.
     */
    private ExtractionActivatorBlockEntity activator() {
        return (ExtractionActivatorBlockEntity) level().getBlockEntity(PortalFrame.activatorPos(A));
    }

    @Test
    void anOpenFrameHasDarkRunicCornersCryingEdgesAFloorOnFoundationAndAnIdleActivatorAndClosesToObsidian() {
        // Lays stone 5 blocks below the anchor as ground, and puts dirt in the cavity so the test
        // can check that opening the frame clears it.
        for (int x = 0; x < 4; x++) for (int z = -1; z <= 1; z++) level().setBlock(A.offset(x, -5, z), Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(A.offset(1, 1, 0), Blocks.DIRT.defaultBlockState(), 3);
        PortalFrame.openFrame(level(), A);
        assertFalse(cornersLit());
        // The side edges for y 1 to 3 are crying obsidian, the 2-by-3 cavity between them is air,
        // and the bottom and top edges are crying obsidian as well.
        for (int dy = 1; dy <= 3; dy++) {
            assertEquals(Blocks.CRYING_OBSIDIAN, at(0, dy, 0));
            assertEquals(Blocks.CRYING_OBSIDIAN, at(3, dy, 0));
            assertEquals(Blocks.AIR, at(1, dy, 0), "the cavity is cleared");
            assertEquals(Blocks.AIR, at(2, dy, 0));
        }
        assertEquals(Blocks.CRYING_OBSIDIAN, at(1, 0, 0));
        assertEquals(Blocks.CRYING_OBSIDIAN, at(2, 4, 0));
        // Across z -1 to 1 there is a floor row of stone bricks under the frame, and a foundation
        // column reaches down to y -4. The stone ground at y -5 stays in place.
        for (int z = -1; z <= 1; z++) {
            assertEquals(Blocks.STONE_BRICKS, at(0, -1, z), "floor row");
            assertEquals(Blocks.STONE_BRICKS, at(3, -4, z), "foundation down to the ground");
            assertEquals(Blocks.STONE, at(3, -5, z), "the ground itself is kept");
        }
        BlockState act = level().getBlockState(PortalFrame.activatorPos(A));
        assertEquals(A.offset(3, 0, -1), PortalFrame.activatorPos(A));
        assertEquals(ActivationState.OFF, act.getValue(ExtractionActivatorBlock.STATE));
        assertNotNull(activator());

        // Closing turns the frame into plain obsidian and sets the activator to CLOSED.
        PortalFrame.closeFrame(level(), A);
        assertEquals(Blocks.OBSIDIAN, at(0, 2, 0));
        assertEquals(Blocks.OBSIDIAN, at(2, 0, 0));
        assertEquals(ActivationState.CLOSED, level().getBlockState(PortalFrame.activatorPos(A)).getValue(ExtractionActivatorBlock.STATE));
    }

    @Test
    void thePlaneLightsTheCornersAndTheActivatorStateCarriesItsArmingTiming() {
        PortalFrame.openFrame(level(), A);
        // Turning the plane on fills all six cavity blocks with portal blocks on the X axis and
        // lights the corners. Turning it off returns the cavity to air and darkens them.
        PortalFrame.setPlane(level(), A, true);
        for (int dx = 1; dx <= 2; dx++) for (int dy = 1; dy <= 3; dy++) {
            BlockState s = level().getBlockState(A.offset(dx, dy, 0));
            assertEquals(ModBlocks.EXTRACTION_PORTAL.get(), s.getBlock());
            assertEquals(Direction.Axis.X, s.getValue(BlockStateProperties.HORIZONTAL_AXIS));
        }
        assertTrue(cornersLit());
        PortalFrame.setPlane(level(), A, false);
        assertEquals(Blocks.AIR, at(1, 2, 0));
        assertFalse(cornersLit());

        // `now` is read before any tick passes, so every expected tick below is relative to this
        // value.
        long now = level().getGameTime();
        // ARMING with a remainder of 60 and a total of 100 stores an arm end of now + 60 and a
        // total of 100, and lights the corners.
        PortalFrame.setActivatorState(level(), A, ActivationState.ARMING, 60, 100);
        assertEquals(ActivationState.ARMING, level().getBlockState(PortalFrame.activatorPos(A)).getValue(ExtractionActivatorBlock.STATE));
        assertTrue(cornersLit(), "an arming portal glows");
        assertEquals(now + 60, activator().armEndTick());
        assertEquals(100, activator().armTotalTicks());
        // Setting a state with no timing clears the arming to the defaults of -1 and 0.
        PortalFrame.setActivatorState(level(), A, ActivationState.OFF);
        assertFalse(cornersLit());
        assertEquals(-1L, activator().armEndTick(), "no timing clears the arming");
        assertEquals(0, activator().armTotalTicks());

        // Refreshing with a close tick of 5000, a remainder of -5 and a total of 40 sets the close
        // tick. The negative remainder is clamped, so arming ends at now and not 5 ticks ago. The
        // state stays OFF.
        PortalFrame.refreshActivatorTiming(level(), A, 5000L, -5, 40);
        assertEquals(5000L, activator().closeTick());
        assertEquals(now, activator().armEndTick(), "a spent remainder ends now");
        assertEquals(40, activator().armTotalTicks());
        assertEquals(ActivationState.OFF, level().getBlockState(PortalFrame.activatorPos(A)).getValue(ExtractionActivatorBlock.STATE));
        PortalFrame.setActivatorCloseTick(level(), A, 7000L);
        assertEquals(7000L, activator().closeTick());

        // With the activator replaced by stone, setting ACTIVE still lights the corners and leaves
        // the stone in place.
        level().setBlock(PortalFrame.activatorPos(A), Blocks.STONE.defaultBlockState(), 3);
        PortalFrame.setActivatorState(level(), A, ActivationState.ACTIVE);
        assertTrue(cornersLit(), "the corners follow the state even without an activator");
        assertEquals(Blocks.STONE, level().getBlockState(PortalFrame.activatorPos(A)).getBlock());
    }

    @Test
    void theActivatorSavesItsTimingUnderItsKeysAndLoadsDefaultsForMissingOnes() {
        BlockPos pos = PortalFrame.activatorPos(A);
        BlockState state = ModBlocks.EXTRACTION_ACTIVATOR.get().defaultBlockState();
        ExtractionActivatorBlockEntity be = new ExtractionActivatorBlockEntity(pos, state);
        // An arming total of 0 is raised to 1.
        be.beginArming(1234L, 0);
        assertEquals(1, be.armTotalTicks(), "an arming total is at least one tick");
        be.setCloseTick(999L);
        be.setTunnel(true);
        // Saves with registry access, then reads each value back under its tag key. The fallback
        // values given to the reads differ from the expected values, so a missing key would fail
        // the assert.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, host.server().registryAccess());
        be.saveWithoutMetadata(out);
        CompoundTag tag = out.buildResult();
        assertEquals(1234L, tag.getLongOr("armEnd", 0));
        assertEquals(1, tag.getIntOr("armTotal", 0));
        assertEquals(999L, tag.getLongOr("closeTick", 0));
        assertTrue(tag.getBooleanOr("tunnel", false));

        // A fresh entity loaded from the saved tag gets back the arm end, the total, the close
        // tick and the tunnel flag.
        ExtractionActivatorBlockEntity back = new ExtractionActivatorBlockEntity(pos, state);
        back.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, host.server().registryAccess(), tag));
        assertEquals(1234L, back.armEndTick());
        assertEquals(1, back.armTotalTicks());
        assertEquals(999L, back.closeTick());
        assertTrue(back.isTunnel());

        // Loading an empty tag replaces the arming set just before with the defaults: arm end -1,
        // total 0, close tick -1, and not a tunnel.
        ExtractionActivatorBlockEntity blank = new ExtractionActivatorBlockEntity(pos, state);
        blank.beginArming(5L, 5);
        blank.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, host.server().registryAccess(), new CompoundTag()));
        assertEquals(-1L, blank.armEndTick());
        assertEquals(0, blank.armTotalTicks());
        assertEquals(-1L, blank.closeTick());
        assertFalse(blank.isTunnel());
    }
}
