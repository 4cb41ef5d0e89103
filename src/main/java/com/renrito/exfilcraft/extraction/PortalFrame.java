package com.renrito.exfilcraft.extraction;

import com.renrito.exfilcraft.block.RunicPortalStoneBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Fixed-geometry extraction portal stamping.
 *
 * <p>The anchor is the bottom block of the frame's minimum-X column in its
 * front plane. The frame is {@link #WIDTH} wide along X and {@link #HEIGHT}
 * tall, and its box spans Z = anchor-1..anchor+1 with a stone-brick floor row
 * one block below the anchor. The front plane (Z = anchor) holds the visible
 * frame: runic portal stones in the corners, obsidian (crying obsidian while
 * open) on the edges, and a 2×3 cavity for the portal plane.
 */
public final class PortalFrame {

    public static final int WIDTH = 4;
    public static final int HEIGHT = 5;
    // Extents reserved around the anchor.
    public static final int HALF_X = WIDTH;
    /**
     * Only the +Z side of the box follows HALF_Z; contains() and the stamp loops write the -Z side
     * as a literal -1.
     */
    public static final int HALF_Z = 1;
    public static final int ABOVE = 4;
    /**
     * 25 blocks. The floor row at anchor-1 plus up to FOUNDATION_MAX_DEPTH (24) foundation blocks
     * from anchor-2 reach down to anchor-25.
     */
    public static final int BELOW = HEIGHT + 20;

    private PortalFrame() {}

    /** Where the activator block sits: the frame's +X column, bottom row,
     *  one block behind the front plane (Z = anchor-1). */
    public static BlockPos activatorPos(BlockPos anchor) {
        // Example: anchor (10, 64, 20) gives (13, 64, 19). That lies inside the box stampFrame
        // clears, so the activator must be placed after the clear.
        return new BlockPos(anchor.getX() + WIDTH - 1, anchor.getY(), anchor.getZ() - 1);
    }

    /** True if {@code pos} lies inside the frame's box, including the floor
     *  row below it. */
    public static boolean contains(BlockPos anchor, BlockPos pos) {
        final int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        // For anchor (10, 64, 20) the bounds are X 10..13, Y 63..68 and Z 19..21.
        return pos.getX() >= x0 && pos.getX() <= x0 + WIDTH - 1
                && pos.getY() >= y0 - 1 && pos.getY() <= y0 + HEIGHT - 1
                && pos.getZ() >= z0 - 1 && pos.getZ() <= z0 + HALF_Z;
    }

    /** {@link #contains} grown by {@code margin} blocks along X, Z and
     *  upward; the lower bound stays at the floor row. */
    public static boolean containsWithin(BlockPos anchor, BlockPos pos, int margin) {
        final int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        // With margin 2 and anchor (10, 64, 20) the bounds are X 8..15, Y 63..70 and Z 17..23. A
        // negative margin shrinks the box on those sides.
        return pos.getX() >= x0 - margin && pos.getX() <= x0 + WIDTH - 1 + margin
                && pos.getY() >= y0 - 1 && pos.getY() <= y0 + HEIGHT - 1 + margin
                && pos.getZ() >= z0 - 1 - margin && pos.getZ() <= z0 + HALF_Z + margin;
    }

    /** Stamps the frame with its open look: crying obsidian edges and the
     *  activator OFF. */
    public static void openFrame(ServerLevel level, BlockPos anchor) {
        stampFrame(level, anchor, true);
    }

    /** Stamps the frame with its closed look: obsidian edges and the
     *  activator CLOSED. */
    public static void closeFrame(ServerLevel level, BlockPos anchor) {
        stampFrame(level, anchor, false);
    }

    /**
     * Order matters: clear, floor, walls, then activator. Walls and activator sit inside the
     * cleared box, so writing them before the clear would erase them. Corners are written in their
     * default state, which drops any LIT value, so callers relight them with setCornersLit.
     */
    private static void stampFrame(ServerLevel level, BlockPos anchor, boolean openLook) {
        final int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();

        // Load the chunks under both side columns of the frame's box so the
        // stamp lands even when nobody is nearby.
        for (int x : new int[] { x0, x0 + WIDTH - 1 }) {
            for (int dz = -1; dz <= 1; dz++) {
                forceLoad(level, x, z0 + dz);
            }
        }

        final BlockState perim = openLook
                ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                : Blocks.OBSIDIAN.defaultBlockState();
        final BlockState foundation = Blocks.STONE_BRICKS.defaultBlockState();
        final BlockState corner = ModBlocks.RUNIC_PORTAL_STONE.get().defaultBlockState();
        final BlockState air = Blocks.AIR.defaultBlockState();

        // Clear the whole box above the floor row.
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int dz = -1; dz <= 1; dz++) {
                    set(level, x0 + x, y0 + y, z0 + dz, air);
                }
            }
        }

        // 1) FLOOR: a stone-brick row under every column of the box, with
        // foundation filled down beneath it.
        for (int x = x0; x <= x0 + WIDTH - 1; x++) {
            for (int z = z0 - 1; z <= z0 + HALF_Z; z++) {
                set(level, x, y0 - 1, z, foundation);
                // Starts directly under the floor row.
                fillFoundation(level, x, y0 - 2, z, foundation);
            }
        }

        // 2) WALLS: full perimeter of the front plane at z0. Corners are the
        // runic stones, edges the obsidian variant; the cavity stays AIR.
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                final boolean edgeX = (x == 0 || x == WIDTH - 1);
                final boolean edgeY = (y == 0 || y == HEIGHT - 1);
                BlockState s;
                if (edgeX && edgeY) s = corner;                    // 4 corners
                else if (edgeX || edgeY) s = perim;                // side rails + top/bottom beams
                else s = air;                                      // 2×3 cavity
                set(level, x0 + x, y0 + y, z0, s);
            }
        }

        // 3) ACTIVATOR behind the bottom +X corner.
        BlockPos ap = activatorPos(anchor);
        set(level, ap.getX(), ap.getY(), ap.getZ(),
                ModBlocks.EXTRACTION_ACTIVATOR.get().defaultBlockState().setValue(
                        ExtractionActivatorBlock.STATE,
                        openLook ? ActivationState.OFF : ActivationState.CLOSED));
    }

    /** Fills or clears the 2×3 portal plane in the frame's cavity and lights
     *  or dims the corner stones to match. */
    public static void setPlane(ServerLevel level, BlockPos anchor, boolean present) {
        final int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        // The plane lives in the cavity of the front plane (x0+1..x0+2, y0+1..y0+3, z0).
        forceLoad(level, x0, z0);
        // Axis X because the plane runs along X at a fixed Z.
        BlockState st = present
                ? ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X)
                : Blocks.AIR.defaultBlockState();
        for (int dx = 1; dx <= 2; dx++) {
            for (int dy = 1; dy <= 3; dy++) {
                set(level, x0 + dx, y0 + dy, z0, st);
            }
        }
        // Corner glow follows the plane: lit when it is present, dark when it is cleared.
        setCornersLit(level, anchor, present);
    }

    /** Sets LIT on the four runic corner stones of the front plane. Only
     *  corners that are runic stones and differ from {@code lit} are
     *  rewritten; the rest of their state is kept. */
    public static void setCornersLit(ServerLevel level, BlockPos anchor, boolean lit) {
        final int x0 = anchor.getX();
        final int y0 = anchor.getY();
        final int z0 = anchor.getZ();
        // Both side columns, top and bottom rows.
        for (int dx : new int[] { 0, WIDTH - 1 }) {
            forceLoad(level, x0 + dx, z0);
            for (int dy : new int[] { 0, HEIGHT - 1 }) {
                final BlockPos c = new BlockPos(x0 + dx, y0 + dy, z0);
                final BlockState cur = level.getBlockState(c);
                // Skipping corners that already match, or that are no longer runic stones, avoids
                // rewriting unchanged blocks and leaves a replaced corner as it is.
                if (cur.getBlock() instanceof RunicPortalStoneBlock
                        && cur.getValue(RunicPortalStoneBlock.LIT) != lit) {
                    set(level, x0 + dx, y0 + dy, z0, cur.setValue(RunicPortalStoneBlock.LIT, lit));
                }
            }
        }
    }

    /** Stores the close tick on the activator's block entity, if present. */
    public static void setActivatorCloseTick(ServerLevel level, BlockPos anchor, long closeTick) {
        final BlockPos ap = activatorPos(anchor);
        forceLoad(level, ap.getX(), ap.getZ());
        // Does nothing when the block entity is absent. Unlike refreshActivatorTiming, this sends
        // no client update.
        if (level.getBlockEntity(ap) instanceof ExtractionActivatorBlockEntity be) {
            be.setCloseTick(closeTick);
        }
    }

    /** Refreshes the activator's close tick and arming timing without writing
     *  its block state, then pushes the update to clients. */
    public static void refreshActivatorTiming(ServerLevel level, BlockPos anchor,
                                              long closeTick, int armRemainingTicks, int armTotalTicks) {
        final BlockPos ap = activatorPos(anchor);
        forceLoad(level, ap.getX(), ap.getZ());
        if (level.getBlockEntity(ap) instanceof ExtractionActivatorBlockEntity be) {
            be.setCloseTick(closeTick);
            if (armTotalTicks > 0) {
                // The end tick is now plus the remaining ticks. Game time 1000 with 60 remaining
                // gives 1060, and a negative remainder clamps to 1000.
                be.beginArming(level.getGameTime() + Math.max(0, armRemainingTicks), armTotalTicks);
            } else {
                be.clearArming();
            }
            final BlockState s = level.getBlockState(ap);
            // Old and new state are the same object; the call only pushes the changed block entity
            // data to clients.
            level.sendBlockUpdated(ap, s, s, Block.UPDATE_CLIENTS);
        }
    }

    /** Writes the activator's state and relights the runic corners, with no
     *  arming timing. */
    public static void setActivatorState(ServerLevel level, BlockPos anchor, ActivationState state) {
        // Passing 0 total ticks clears any arming on the block entity.
        setActivatorState(level, anchor, state, 0, 0);
    }

    /** As {@link #setActivatorState(ServerLevel, BlockPos, ActivationState)},
     *  plus the arming timing stamped onto the block entity;
     *  {@code totalTicks <= 0} clears the arming. */
    public static void setActivatorState(ServerLevel level, BlockPos anchor,
                                         ActivationState state, int remainingTicks, int totalTicks) {
        final BlockPos ap = activatorPos(anchor);
        forceLoad(level, ap.getX(), ap.getZ());
        // The corners glow while the portal is ARMING or ACTIVE.
        setCornersLit(level, anchor,
                state == ActivationState.ARMING || state == ActivationState.ACTIVE);
        // The corners are relit above even when this returns early because the activator block is
        // missing or replaced.
        final BlockState cur = level.getBlockState(ap);
        if (!(cur.getBlock() instanceof ExtractionActivatorBlock)) return;
        set(level, ap.getX(), ap.getY(), ap.getZ(),
                cur.setValue(ExtractionActivatorBlock.STATE, state));
        if (level.getBlockEntity(ap) instanceof ExtractionActivatorBlockEntity be) {
            if (totalTicks > 0) {
                be.beginArming(level.getGameTime() + Math.max(0, remainingTicks), totalTicks);
            } else {
                be.clearArming();
            }
            // The block entity's timing changed even when the block state did
            // not, so push it to clients explicitly.
            final BlockState now = level.getBlockState(ap);
            level.sendBlockUpdated(ap, now, now, Block.UPDATE_CLIENTS);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** Maximum number of blocks {@link #fillFoundation} fills per column. */
    private static final int FOUNDATION_MAX_DEPTH = 24;

    /** Fills straight down from {@code startY} until the first block that is
     *  sturdy on top and holds no fluid, replacing at most
     *  {@link #FOUNDATION_MAX_DEPTH} blocks and stopping above the world's
     *  bottom layer. */
    private static void fillFoundation(ServerLevel level, int x, int startY, int z, BlockState fill) {
        forceLoad(level, x, z);
        // The loop runs while y > minY+1, so the lowest block filled is minY+2. With minY -64,
        // filling stops at -62.
        int floor = level.getMinY() + 1; // stay above the void
        for (int y = startY, i = 0; i < FOUNDATION_MAX_DEPTH && y > floor; i++, y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = level.getBlockState(p);
            // Blocks holding fluid are replaced even when they are sturdy on top; only the first
            // dry, sturdy block ends the column.
            if (s.isFaceSturdy(level, p, Direction.UP) && s.getFluidState().isEmpty()) {
                return;
            }
            set(level, x, y, z, fill);
        }
    }

    // UPDATE_CLIENTS: notify clients only, no neighbor updates.
    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
    }

    /** Loads the chunk containing (x, z) so a following {@code setBlock}
     *  lands. */
    private static void forceLoad(ServerLevel level, int x, int z) {
        // The arithmetic shift rounds toward negative infinity: x = -1 maps to chunk -1, x = 15 to
        // chunk 0 and x = 16 to chunk 1.
        level.getChunk(x >> 4, z >> 4);
    }
}
