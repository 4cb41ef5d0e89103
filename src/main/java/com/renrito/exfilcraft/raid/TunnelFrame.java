package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlock;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlockEntity;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

// Block work for a tunnel (see Tunnel): builds the mouth, carves the shaft beneath it, and drives the
// lids, the portal band near the shaft floor, and the activator.
public final class TunnelFrame {
    public static final int HALF_XZ = 2;    // 2x2 footprint
    public static final int ABOVE = 1;
    public static final int BELOW = 3;
    public static final int PANE_BAND = 12; // portal band height
    public static final int COMMIT_DEPTH = 3; // depth below the anchor that counts as committed down the shaft

    private TunnelFrame() {}

    // The shaft floor: the level's minimum build height.
    private static int floorY(ServerLevel level) {
        return level.getMinY();
    }

    // The band's bottom, one block above the shaft floor.
    private static int bandBottom(ServerLevel level) {
        return floorY(level) + 1;
    }

    // The band's top: PANE_BAND tall, clipped to stay below the shaft's top (anchor y - 3).
    private static int bandTop(ServerLevel level, BlockPos anchor) {
        // Example: min build height -64 gives a band from -63 up to -52 (12 blocks). With the
        // anchor at y -50 the top is clipped to -53.
        return Math.min(bandBottom(level) + PANE_BAND - 1, anchor.getY() - 3);
    }

    // A tunnel lid in the closed look: top half, given facing, open=false.
    private static BlockState closedLid(Direction facing) {
        return ModBlocks.TUNNEL_LID.get().defaultBlockState()
                .setValue(BlockStateProperties.HALF, Half.TOP)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.OPEN, false);
    }

    // The activator sits one block west of the anchor, on the ring.
    public static BlockPos activatorPos(BlockPos anchor) {
        return new BlockPos(anchor.getX() - 1, anchor.getY(), anchor.getZ());
    }

    // The full tunnel: the mouth now, then carve the shaft once its chunks are ready.
    public static void open(ServerLevel level, BlockPos anchor) {
        openMouth(level, anchor);
        // The mouth is built at once. The shaft waits until DeferredWork runs it for the anchor's
        // column.
        DeferredWork.submitAt(level, anchor.getX(), anchor.getZ(), () -> carveShaft(level, anchor));
    }

    // Build the mouth at anchor.y: two blocks of air over a 4x4 area, closed lids over air on the 2x2
    // inner, brick over wall on the ring, and the activator. Sets every block, so it is safe to repeat.
    public static void openMouth(ServerLevel level, BlockPos anchor) {
        int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        forceLoadFootprint(level, x0, z0);
        BlockState brick = ModBlocks.TUNNEL_BRICK.get().defaultBlockState();
        BlockState wall = ModBlocks.TUNNEL_WALL.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // 4x4 area: 2x2 inner at dx/dz 0..1, ring around it.
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 2; dz++) {
                int x = x0 + dx, z = z0 + dz;
                boolean inner = dx >= 0 && dx <= 1 && dz >= 0 && dz <= 1;
                set(level, x, y0, z, air);
                set(level, x, y0 + 1, z, air);
                if (inner) {
                    // A closed lid one below the anchor, air beneath it.
                    Direction face = (dz == 0) ? Direction.SOUTH : Direction.NORTH;
                    set(level, x, y0 - 1, z, closedLid(face));
                    set(level, x, y0 - 2, z, air);
                } else {
                    set(level, x, y0 - 1, z, brick);
                    set(level, x, y0 - 2, z, wall);
                }
            }
        }
        BlockPos ap = activatorPos(anchor);
        set(level, ap.getX(), ap.getY(), ap.getZ(),
                ModBlocks.EXTRACTION_ACTIVATOR.get().defaultBlockState()
                        .setValue(ExtractionActivatorBlock.STATE, ActivationState.OFF));
        // This runs after the activator block is set, so its block entity exists to be marked as a
        // tunnel's.
        if (level.getBlockEntity(ap) instanceof ExtractionActivatorBlockEntity be) be.setTunnel(true);
        set(level, ap.getX(), ap.getY() + 1, ap.getZ(), air); // keep the cell above the activator clear
    }

    // Carve the shaft under the mouth from anchor.y - 3 down to just above the floor: air inner,
    // wall ring, then a solid wall layer at the floor.
    public static void carveShaft(ServerLevel level, BlockPos anchor) {
        int x0 = anchor.getX(), z0 = anchor.getZ();
        int floor = floorY(level);
        // Layers y0-1 (lids) and y0-2 (air or wall) belong to the mouth, so the shaft starts at
        // y0-3.
        int top = anchor.getY() - 3;
        // When the anchor is within 3 blocks of the floor, nothing is carved, not even the floor
        // layer.
        if (top <= floor) return; // nothing beneath, skip
        forceLoadFootprint(level, x0, z0);
        BlockState wall = ModBlocks.TUNNEL_WALL.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // Stops above the floor. The floor layer is walled across all 4x4 afterwards, including
        // under the air core.
        for (int y = top; y > floor; y--) {
            for (int dx = -1; dx <= 2; dx++) {
                for (int dz = -1; dz <= 2; dz++) {
                    boolean inner = dx >= 0 && dx <= 1 && dz >= 0 && dz <= 1;
                    set(level, x0 + dx, y, z0 + dz, inner ? air : wall); // air core in solid walls
                }
            }
        }
        for (int dx = -1; dx <= 2; dx++)
            for (int dz = -1; dz <= 2; dz++)
                set(level, x0 + dx, floor, z0 + dz, wall);
    }

    // Open or close the four inner lids.
    public static void setTrapdoorsOpen(ServerLevel level, BlockPos anchor, boolean open) {
        int x0 = anchor.getX(), y = anchor.getY() - 1, z0 = anchor.getZ();
        forceLoad(level, x0, z0);
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                BlockPos p = new BlockPos(x0 + dx, y, z0 + dz);
                BlockState cur = level.getBlockState(p);
                // Only cells that still hold a lid are toggled. Anything else there is left
                // untouched.
                if (cur.getBlock() == ModBlocks.TUNNEL_LID.get()) {
                    level.setBlock(p, cur.setValue(BlockStateProperties.OPEN, open), 290);
                }
            }
        }
    }

    // Fill or clear the portal band in the shaft's inner column.
    public static void setPortalActive(ServerLevel level, BlockPos anchor, boolean active) {
        int x0 = anchor.getX(), z0 = anchor.getZ();
        int lo = bandBottom(level), hi = bandTop(level, anchor);
        // Without this, a reversed range would skip the loop anyway, but the chunk load would
        // still happen.
        if (hi < lo) return; // shaft too short to hold any band
        forceLoad(level, x0, z0);
        BlockState s = active ? ModBlocks.TUNNEL_PORTAL.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
        for (int y = lo; y <= hi; y++)
            for (int dx = 0; dx <= 1; dx++)
                for (int dz = 0; dz <= 1; dz++)
                    set(level, x0 + dx, y, z0 + dz, s);
    }

    // Set the activator's state with no arming countdown.
    public static void setActivatorState(ServerLevel level, BlockPos anchor, ActivationState st) {
        setActivatorState(level, anchor, st, 0, 0);
    }

    // Set the activator's state; totalTicks > 0 starts an arming countdown ending remainingTicks from
    // now, totalTicks == 0 clears it.
    public static void setActivatorState(ServerLevel level, BlockPos anchor, ActivationState st,
                                         int remainingTicks, int totalTicks) {
        BlockPos ap = activatorPos(anchor);
        forceLoad(level, ap.getX(), ap.getZ());
        BlockState cur = level.getBlockState(ap);
        // Does nothing unless an activator is actually at the spot, for example once it has been
        // broken.
        if (!(cur.getBlock() instanceof ExtractionActivatorBlock)) return;
        set(level, ap.getX(), ap.getY(), ap.getZ(), cur.setValue(ExtractionActivatorBlock.STATE, st));
        if (level.getBlockEntity(ap) instanceof ExtractionActivatorBlockEntity be) {
            // A negative remainingTicks is clamped, so the deadline is never before the current
            // game time.
            if (totalTicks > 0) be.beginArming(level.getGameTime() + Math.max(0, remainingTicks), totalTicks);
            else be.clearArming();
            BlockState now = level.getBlockState(ap);
            // Re-sends the block to clients after the block entity's arming data changed.
            level.sendBlockUpdated(ap, now, now, 2);
        }
    }

    // True when the player passed through the portal band's span this tick: inside the inner column
    // and the span between the current and last Y overlaps the band (top extended by one block).
    public static boolean fellThroughBand(ServerLevel level, BlockPos anchor, ServerPlayer player) {
        int x0 = anchor.getX(), z0 = anchor.getZ();
        int bx = Mth.floor(player.getX()), bz = Mth.floor(player.getZ());
        if (bx < x0 || bx > x0 + 1 || bz < z0 || bz > z0 + 1) return false;
        // Uses last tick's Y as well, so a fall that jumps past the whole band in one tick still
        // counts.
        double lo = Math.min(player.getY(), player.yo);
        double hi = Math.max(player.getY(), player.yo);
        // Example: band -63..-52, player moving from -50 to -51.5. The span -51.5..-50 reaches -51
        // (top plus one), so it counts.
        return hi >= bandBottom(level) && lo <= bandTop(level, anchor) + 1;
    }

    // True when the player is inside the inner column, between the floor and the anchor's Y.
    public static boolean inShaft(ServerLevel level, BlockPos anchor, ServerPlayer player) {
        int x0 = anchor.getX(), z0 = anchor.getZ();
        int bx = Mth.floor(player.getX()), bz = Mth.floor(player.getZ());
        // Both Y bounds are inclusive. A player standing on the anchor's level still counts as in
        // the shaft.
        return bx >= x0 && bx <= x0 + 1 && bz >= z0 && bz <= z0 + 1
                && player.getY() <= anchor.getY() && player.getY() >= floorY(level);
    }

    // True when the player is inside the inner column at least COMMIT_DEPTH below the anchor.
    public static boolean enteredShaft(BlockPos anchor, ServerPlayer player) {
        int x0 = anchor.getX(), z0 = anchor.getZ();
        int bx = Mth.floor(player.getX()), bz = Mth.floor(player.getZ());
        return bx >= x0 && bx <= x0 + 1 && bz >= z0 && bz <= z0 + 1
                && player.getY() <= anchor.getY() - COMMIT_DEPTH;
    }

    // True when the player is inside the inner column within 1.5 blocks of the shaft floor.
    public static boolean atShaftFloor(ServerLevel level, BlockPos anchor, ServerPlayer player) {
        int x0 = anchor.getX(), z0 = anchor.getZ();
        int bx = Mth.floor(player.getX()), bz = Mth.floor(player.getZ());
        if (bx < x0 || bx > x0 + 1 || bz < z0 || bz > z0 + 1) return false;
        return player.getY() <= floorY(level) + 1.5;
    }

    // True if pos lies within the tunnel's area around the anchor, at or below one block above it.
    public static boolean contains(BlockPos anchor, BlockPos pos) {
        int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        // X spans -2..+2, one wider on the negative side than the -1..2 ring, and Z spans -1..+2.
        // There is no lower Y bound, so the whole shaft down to the floor is included.
        return pos.getX() >= x0 - 2 && pos.getX() <= x0 + 2
                && pos.getY() <= y0 + 1
                && pos.getZ() >= z0 - 1 && pos.getZ() <= z0 + 2;
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState s) {
        level.setBlock(new BlockPos(x, y, z), s, 290);
    }

    // Load the chunk holding (x, z).
    private static void forceLoad(ServerLevel level, int x, int z) {
        // The arithmetic shift floors for negatives: x -1 gives chunk -1, and x -16 also gives -1.
        level.getChunk(x >> 4, z >> 4);
    }

    // Load the chunks under every column from x0-2..x0+2 and z0-1..z0+2.
    private static void forceLoadFootprint(ServerLevel level, int x0, int z0) {
        // Covers X -2..+2 and Z -1..+2 around the anchor, a superset of the 4x4 mouth and shaft
        // columns.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -1; dz <= 2; dz++)
                forceLoad(level, x0 + dx, z0 + dz);
    }
}
