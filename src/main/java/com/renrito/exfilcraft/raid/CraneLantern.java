package com.renrito.exfilcraft.raid;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Decoration for crane structures: sometimes places a lantern on top of the
 * crane's highest plank block. Cranes are recognized by a structure id or file
 * name starting with "crane".
 */
public final class CraneLantern {

    /** One crane in this many gets a lantern. */
    private static final int CHANCE_IN = 2;

    private CraneLantern() {}

    public static boolean isCrane(WorldStructureDef def) {
        if (def == null) return false;
        // An id or any listed file whose last path segment starts with "crane" marks the structure
        // as a crane.
        if (def.id().map(CraneLantern::craneNamed).orElse(false)) return true;
        for (String file : def.file()) if (craneNamed(file)) return true;
        return false;
    }

    private static boolean craneNamed(String name) {
        // Only the last path segment is tested, case-insensitively. "structures/Crane_tall"
        // matches, but "crane/mast" does not.
        int slash = name.lastIndexOf('/');
        return name.substring(slash + 1).toLowerCase(Locale.ROOT).startsWith("crane");
    }

    /**
     * Place the lantern above the mast head, or do nothing.
     */
    public static void dress(ServerLevel raid, @Nullable BoundingBox box,
                             RandomSource rng) {
        // With CHANCE_IN 2, nextInt returns 0 or 1, so about half the cranes get a lantern. The
        // null check runs first, so no random value is drawn for a missing box.
        if (box == null || rng.nextInt(CHANCE_IN) != 0) return;
        BlockPos head = mastHead(raid, box);
        if (head == null) return; // no plank with air above it
        // The lantern goes into the air block that mastHead found above the plank.
        StructureGeometry.set(raid, head.above(), Blocks.LANTERN.defaultBlockState());
    }

    /** The highest planks block in the box with air directly above it, or
     *  {@code null} if there is none. */
    private static @Nullable BlockPos mastHead(
            ServerLevel raid, BoundingBox box) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan runs top-down so the first hit is the highest. Within one layer, the lowest x
        // and then the lowest z wins.
        for (int y = box.maxY(); y >= box.minY(); y--) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    cursor.set(x, y, z);
                    if (!raid.getBlockState(cursor).is(BlockTags.PLANKS)) continue;
                    if (raid.getBlockState(cursor.above()).isAir()) {
                        // A new immutable position is returned because the cursor keeps changing.
                        return new BlockPos(x, y, z);
                    }
                }
            }
        }
        return null;
    }
}
