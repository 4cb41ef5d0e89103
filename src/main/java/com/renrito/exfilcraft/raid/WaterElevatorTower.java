package com.renrito.exfilcraft.raid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds the route from a portal-room entrance up to the surface: a double water elevator
 * shaft (soul sand up, magma down), a ruined tower on top and a short room at its base,
 * joined to the entrance by a carved corridor.
 *
 * <p>The surface height comes from the MOTION_BLOCKING_NO_LEAVES heightmap at the shaft's
 * column, so the tower lands on real ground.
 */
public final class WaterElevatorTower {

    /** Blocks from the entrance mouth to the shaft column, along the entrance's facing. */
    private static final int SHAFT_GAP = 9;
    /** Forward offset of the bottom room's far wall from the shaft column. */
    private static final int ROOM_FAR = -7;

    private WaterElevatorTower() {
    }

    private static BlockState water() {
        return Blocks.WATER.defaultBlockState();
    }

    private static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }

    /** The tower's transform: a ground column + a horizontal axis "out" from it. All feature
     *  geometry is laid out in (right, fwd) offsets from that column down that axis.
     *  right = out.getCounterClockWise(); fwd = out itself. */
    private record Frame(int ox, int oz, Direction out) {
        /**
         * For out = SOUTH, right is EAST, so a positive r moves +x.
         */
        private Direction right() {
            return out.getCounterClockWise();
        }

        int x(int r, int f) {
            // For example, with ox = 100, out = SOUTH, r = 1 and f = 2, x = 100 + 1·1 + 0·2 = 101,
            // and z = oz + 2.
            return ox + right().getStepX() * r + out.getStepX() * f;
        }

        int z(int r, int f) {
            return oz + right().getStepZ() * r + out.getStepZ() * f;
        }
    }

    /**
     * Builds the elevator shaft {@link #SHAFT_GAP} blocks out from the entrance along
     * {@code facing}, with its floor two below the mouth, and carves a corridor from the
     * entrance into the bottom room. If {@code facing} is vertical it falls back to SOUTH.
     *
     * @return the surface position above the shaft column, or null if the surface is not
     *         more than 10 blocks above the shaft floor.
     */
    public static BlockPos connectToEntrance(ServerLevel level, BlockPos mouth, Direction facing) {
        // A vertical facing has no horizontal step, which would put the shaft on the mouth itself.
        if (facing.getAxis().isVertical()) {
            facing = Direction.SOUTH;
        }
        int floorY = mouth.getY() - 2;
        // For example, a mouth at x = 0 facing EAST puts the shaft column at x = 9.
        int ax = mouth.getX() + facing.getStepX() * SHAFT_GAP;
        int az = mouth.getZ() + facing.getStepZ() * SHAFT_GAP;
        Frame f = new Frame(ax, az, facing);

        // Chunks around the column are loaded first, so the heightmap reflects generated terrain.
        forceLoad(level, ax, az);
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ax, az);
        // Returning here means nothing is built. The surface must be at least 11 above the floor.
        if (surfaceY <= floorY + 10) return null; // surface too close to the shaft floor — skip it

        build(level, floorY, surfaceY, f);

        // Carve a 3-wide, 3-tall corridor from behind the entrance mouth through to the bottom
        // room's far wall.
        for (int fwd = -(2 + SHAFT_GAP); fwd <= ROOM_FAR; fwd++) {
            // fwd runs from -11 to -7. The mouth sits at -9, so the corridor starts two blocks
            // behind it and ends in the room's far-wall opening.
            for (int r = -1; r <= 1; r++) {
                for (int y = floorY + 1; y <= floorY + 3; y++) {
                    set(level, f, r, y, fwd, air());
                }
            }
        }
        // This is the heightmap Y, the first block above the ground at the shaft column.
        return new BlockPos(ax, surfaceY, az);
    }

    private static void build(ServerLevel level, int by, int surfaceY, Frame f) {
        // It never applies when called from connectToEntrance, which already requires the surface
        // to be more than 10 above the floor.
        if (surfaceY <= by + 6) surfaceY = by + 12; // keep a shaft + tower floor if shallow

        forceLoad(level, f.ox(), f.oz());

        RandomSource rng = level.getRandom();
        // The up column is at r -1 and the down column at r +1, with the divider at r 0 between
        // them.
        int upR = -1, downR = 1; // "up" column at right -1, "down" column at right +1

        // ── Double water elevator shaft (full height).
        for (int y = by; y <= surfaceY; y++) {
            // Decrepit enclosure around both columns.
            set(level, f, 0, y, 0, decrepitBrick(rng));          // divider between the columns
            set(level, f, upR - 1, y, 0, decrepitBrick(rng));    // outer wall of the up column
            set(level, f, downR + 1, y, 0, decrepitBrick(rng));  // outer wall of the down column
            for (int r = upR; r <= downR; r++) {
                set(level, f, r, y, -1, decrepitBrick(rng));
                set(level, f, r, y, 1, decrepitBrick(rng));
            }
            // Soul sand lifts the up column, magma pulls the down column; water above both.
            if (y == by) {
                set(level, f, upR, y, 0, Blocks.SOUL_SAND.defaultBlockState());   // up floor
                set(level, f, downR, y, 0, Blocks.MAGMA_BLOCK.defaultBlockState()); // down floor
            } else {
                // Full updates are used so the soul sand and magma below react to the water. set()
                // only notifies clients.
                setUpdating(level, f, upR, y, 0, water());
                setUpdating(level, f, downR, y, 0, water());
            }
        }

        // ── Doorways in the fwd -1 wall at the bottom and top of each column, with wall signs
        // facing out of their column.
        Direction upFace = f.right().getOpposite(), downFace = f.right();
        doorway(level, f, upR, by + 1, -1, upFace);     // lower "UP"
        doorway(level, f, downR, by + 1, -1, downFace); // lower "DOWN"
        // Upper doorways sit at the surfaceY - 1 level, just under the tower floor.
        doorway(level, f, upR, surfaceY - 1, -1, upFace);     // upper "UP"
        doorway(level, f, downR, surfaceY - 1, -1, downFace); // upper "DOWN"

        // ── Surface: small ruined tower over the shaft top.
        buildTower(level, f, surfaceY, rng);

        // ── Bottom room: short rectangular room at the shaft's base, toward the entrance.
        buildBottomRoom(level, f, by, rng);
    }

    /**
     * A short rectangular room at the base of the elevator, from the shaft's fwd -1 wall back
     * to {@link #ROOM_FAR}, with brick floor, ceiling and walls.
     */
    private static void buildBottomRoom(ServerLevel level, Frame f, int floorY, RandomSource rng) {
        // The room is 7 wide (r -3..3) and runs from fwd -7 to -1.
        int rLo = -3, rHi = 3;
        int fwdFar = ROOM_FAR, fwdShaft = -1;   // -7 .. -1 ; "back" = fwdShaft
        int yFloor = floorY, yCeil = floorY + 4;

        // Floor and ceiling.
        for (int r = rLo; r <= rHi; r++) {
            for (int fwd = fwdFar; fwd <= fwdShaft; fwd++) {
                set(level, f, r, yFloor, fwd, decrepitBrick(rng)); // floor
                set(level, f, r, yCeil, fwd, decrepitBrick(rng));  // ceiling
            }
        }
        // Far wall and side walls; the side walls stop short of the shaft wall.
        for (int y = yFloor + 1; y < yCeil; y++) {
            for (int r = rLo; r <= rHi; r++) set(level, f, r, y, fwdFar, decrepitBrick(rng));
            // The side walls stop at fwd -2. The shaft's fwd -1 wall closes the back of the room.
            for (int fwd = fwdFar; fwd < fwdShaft; fwd++) {
                set(level, f, rLo, y, fwd, decrepitBrick(rng));
                set(level, f, rHi, y, fwd, decrepitBrick(rng));
            }
        }
        // Clear the interior.
        for (int r = rLo + 1; r <= rHi - 1; r++) {
            // The interior is r -2..2, fwd -6..-2, and three blocks high above the floor.
            for (int fwd = fwdFar + 1; fwd <= fwdShaft - 1; fwd++) {
                for (int y = yFloor + 1; y < yCeil; y++) set(level, f, r, y, fwd, air());
            }
        }
        // 3-wide, 3-tall opening in the far wall toward the entrance corridor.
        for (int r = -1; r <= 1; r++) {
            // This matches the corridor's 3×3 cross-section at fwd -7.
            for (int y = yFloor + 1; y <= yFloor + 3; y++) set(level, f, r, y, fwdFar, air());
        }
    }

    /** Two-tall doorway at (r,y,fwd): the gap is cleared, then both blocks become wall signs
     *  facing {@code facing}. */
    private static void doorway(ServerLevel level, Frame f, int r, int y, int fwd, Direction facing) {
        set(level, f, r, y, fwd, air());
        set(level, f, r, y + 1, fwd, air());
        // One state is used for both blocks of the doorway.
        BlockState sign = Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, facing);
        set(level, f, r, y, fwd, sign);
        set(level, f, r, y + 1, fwd, sign);
    }

    /** Small ruined tower at the shaft-top surface Y: a mossy stone-brick floor, a ring of
     *  jagged decrepit-brick walls with erosion gaps, a doorway and some cobwebs. */
    private static void buildTower(ServerLevel level, Frame f, int surfaceY, RandomSource rng) {
        // A half-size of 3 gives a 7×7 footprint with the walls on the ±3 ring.
        int r = 3;                       // half-size on each side
        // The height is 6 to 8.
        int h = 6 + rng.nextInt(3);      // wall height
        int baseY = surfaceY;

        // Mossy stone floor over the shaft top, leaving the two water columns open.
        for (int dr = -r; dr <= r; dr++) {
            for (int dfwd = -r; dfwd <= r; dfwd++) {
                // Both water columns stay open to the tower, so the elevator reaches the surface.
                if (dfwd == 0 && (dr == -1 || dr == 1)) continue; // shaft column: leave open
                set(level, f, dr, baseY - 1, dfwd, Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            }
        }

        // Walls: ring of jagged decrepit brick, plus a few erosion gaps so it never looks solid.
        for (int dr = -r; dr <= r; dr++) {
            for (int dfwd = -r; dfwd <= r; dfwd++) {
                boolean edge = Math.abs(dr) == r || Math.abs(dfwd) == r;
                if (!edge) continue;
                // Each wall column is 4 to 8 blocks tall.
                int wallH = h - rng.nextInt(3); // varying + jagged heights
                for (int dy = 0; dy < wallH; dy++) {
                    // Each wall block has a one-in-six chance to be skipped, leaving whatever was
                    // already there.
                    if (rng.nextInt(6) == 0) continue; // erosion gap
                    set(level, f, dr, baseY + dy, dfwd, decrepitBrick(rng));
                }
            }
        }
        // Doorway carved after walls (fwd = -r): 1 wide, 2 tall.
        set(level, f, 0, baseY, -r, air());
        set(level, f, 0, baseY + 1, -r, air());

        // A few cobwebs near the middle of the tower.
        for (int i = 0; i < 4; i++) {
            set(level, f, (rng.nextInt(3) - 1), baseY + 1 + rng.nextInt(3), rng.nextInt(3) - 1,
                Blocks.COBWEB.defaultBlockState());
        }
    }

    /** Jagged decrepit brick: cracked + dark + mossy mix so the walls read ancient, not fresh. */
    private static BlockState decrepitBrick(RandomSource rng) {
        // The mix is 40% cracked deepslate bricks, 30% deepslate bricks, 20% mossy cobblestone and
        // 10% deepslate tiles.
        int n = rng.nextInt(10);
        if (n < 4) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (n < 7) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (n < 9) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    private static void set(ServerLevel level, Frame f, int r, int y, int fwd, BlockState state) {
        // UPDATE_CLIENTS sends the change to clients without notifying neighbours.
        level.setBlock(new BlockPos(f.x(r, fwd), y, f.z(r, fwd)), state, Block.UPDATE_CLIENTS);
    }

    /** Full block update (neighbours notified) — used for the shaft's water. */
    private static void setUpdating(ServerLevel level, Frame f, int r, int y, int fwd, BlockState state) {
        level.setBlock(new BlockPos(f.x(r, fwd), y, f.z(r, fwd)), state, Block.UPDATE_ALL);
    }

    private static void forceLoad(ServerLevel level, int x, int z) {
        // This covers ±4 blocks around the column. For example, x = 15 gives chunks 0 and 1, and
        // the shift floors negative coordinates.
        for (int cx = (x - 4) >> 4; cx <= (x + 4) >> 4; cx++) {
            for (int cz = (z - 4) >> 4; cz <= (z + 4) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
    }
}
