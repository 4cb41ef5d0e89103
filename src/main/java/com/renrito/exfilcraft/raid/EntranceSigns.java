package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Turns the {@value #KEYWORD} markers of an authored room into doors. The facing of each door is
 * read from the surrounding passage and the inside reference point; two markers side by side with
 * the same facing become a double door, a lone marker a single leaf.
 */
public final class EntranceSigns {

    private EntranceSigns() {}

    /**
     * The authored marker cells as world positions, keeping only the lowest marker of each
     * vertical stack.
     */
    public static List<BlockPos> doorCells(SchematicSupport.Loaded room, BlockPos origin, Rotation rotation) {
        List<BlockPos> markers = new ArrayList<>();
        // Every marker cell, lower and upper, is converted to world space before the stack check.
        for (BlockPos local : room.entrances()) markers.add(SchematicSupport.stampedAt(local, origin, rotation));
        Set<BlockPos> marked = new HashSet<>(markers);
        List<BlockPos> lowers = new ArrayList<>();
        // Keeps a marker only when no marker sits directly below it: markers at y 64 and 65 keep
        // just 64, and the door fills both.
        for (BlockPos p : markers) if (!marked.contains(p.below())) lowers.add(p);
        return lowers;
    }

    /** Places the doors at the room's markers and returns the number of leaves placed. */
    public static int apply(ServerLevel level, SchematicSupport.Loaded room, BlockPos origin, BlockPos inside,
                            Rotation rotation) {
        List<BlockPos> lowers = doorCells(room, origin, rotation);
        if (lowers.isEmpty()) return 0;
        Set<BlockPos> marked = new HashSet<>();
        // The full marker set, uppers included, so every marker cell reads as open passage.
        for (BlockPos local : room.entrances()) marked.add(SchematicSupport.stampedAt(local, origin, rotation));

        // Read every facing before placing, so pairs can be matched up.
        Map<BlockPos, Direction> facings = new HashMap<>();
        // All facings are read before any door is placed, so partner lookups do not depend on the
        // order of the loop.
        for (BlockPos p : lowers) {
            Direction f = facingFor(level, p, marked, inside);
            if (f == null) {
                ExfilCraft.LOGGER.warn("Entrance marker at {} has no readable doorway (no clear passage, "
                        + "and the inside reference is in its own column); leaving the sign standing", p);
                continue;
            }
            facings.put(p, f);
        }

        int placed = 0;
        Set<BlockPos> done = new HashSet<>();
        Block door = StructureGeometry.entranceDoorBlock();
        for (BlockPos lower : lowers) {
            // Skips a marker already placed as a partner earlier in the loop.
            if (done.contains(lower)) continue;
            Direction facing = facings.get(lower);
            // Markers with no readable facing keep their sign.
            if (facing == null) continue;
            // Only markers that read a facing can be partners.
            BlockPos partner = partnerOf(lower, facing, facings);
            if (partner == null) {
                // A lone leaf always gets the left hinge.
                placeDoor(level, lower, door, facing, DoorHingeSide.LEFT);
                done.add(lower);
                placed++;
            } else {
                // The leaf on the clockwise side of the facing gets the right hinge, the other the left.
                BlockPos clock = lower.relative(facing.getClockWise());
                BlockPos right = clock.equals(partner) ? partner : lower;
                BlockPos left = clock.equals(partner) ? lower : partner;
                placeDoor(level, right, door, facing, DoorHingeSide.RIGHT);
                placeDoor(level, left, door, facing, DoorHingeSide.LEFT);
                done.add(lower);
                done.add(partner);
                // Paired markers leave the facing map so no later marker can take them as partner.
                facings.remove(lower);
                facings.remove(partner);
                placed += 2;
            }
        }
        if (placed > 0) ExfilCraft.LOGGER.info("Entrance markers: placed {} {} leaf/leaves in the authored surface room",
                placed, BuiltInRegistries.BLOCK.getKey(door));
        return placed;
    }

    /**
     * The door's facing: toward the inside reference point, along the axis that is open on both
     * sides of the marker. Without a single open axis, the dominant horizontal direction to the
     * inside point is used; null where no direction can be read.
     */
    private static Direction facingFor(ServerLevel level, BlockPos pos, Set<BlockPos> marked, BlockPos inside) {
        int dx = inside.getX() - pos.getX(), dz = inside.getZ() - pos.getZ();
        boolean openX = open(level, pos.east(), marked) && open(level, pos.west(), marked);
        boolean openZ = open(level, pos.south(), marked) && open(level, pos.north(), marked);
        // Exactly one open axis decides the axis; with both or neither open, the dominant offset
        // toward inside decides.
        if (openX ^ openZ) {
            // Inside level with the marker on the open axis leaves the facing unreadable.
            if (openX) return dx == 0 ? null : dx > 0 ? Direction.EAST : Direction.WEST;
            return dz == 0 ? null : dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        // Equal offsets, such as dx 3 and dz -3, or inside straight above or below, give no
        // facing.
        if (Math.abs(dx) == Math.abs(dz)) return null;
        return Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    private static boolean open(ServerLevel level, BlockPos p, Set<BlockPos> marked) {
        if (marked.contains(p)) return true; // other marker cells count as open
        BlockState s = level.getBlockState(p);
        // Replaceable blocks such as grass count as open passage.
        return s.isAir() || s.canBeReplaced();
    }

    /** The other leaf of a wide opening: the perpendicular neighbour that reads the same facing. */
    private static BlockPos partnerOf(BlockPos lower, Direction facing, Map<BlockPos, Direction> facings) {
        // The clockwise neighbour is tried first, so it wins when both sides qualify.
        for (Direction side : new Direction[] {facing.getClockWise(), facing.getCounterClockWise()}) {
            BlockPos n = lower.relative(side);
            // A neighbour is a partner only if it read exactly the same facing.
            if (facing == facings.get(n)) return n;
        }
        return null;
    }

    private static void placeDoor(ServerLevel level, BlockPos lower, Block door, Direction facing, DoorHingeSide hinge) {
        BlockState lo = door.defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HINGE, hinge)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        StructureGeometry.set(level, lower, lo);
        // Both halves are set here: lower at the marker, upper one block above.
        StructureGeometry.set(level, lower.above(), lo.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** Keyword of the entrance marker signs. */
    public static final String KEYWORD = "entrance";
}
