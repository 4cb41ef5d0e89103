package com.renrito.exfilcraft.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockItemTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * Shapes the terrain around a placed structure, the way a beard terrain adaptation does: every
 * column near a rigid piece is raised or cut toward that piece's floor, weighted by its distance
 * to the footprint, and growth inside the pieces is cleared.
 */
public final class TerrainBeard {
    /** Horizontal margin beyond the footprint the falloff reaches. */
    public static final int KERNEL_RADIUS = 12;
    /** Largest vertical change made to a single column. */
    private static final int MAX_REACH = 48;
    /** Minimum weight for a column with no solid ground to get a shelf under the pad. */
    private static final double VOID_SHELF_MIN_WEIGHT = 0.35;
    /** Depth of that shelf. */
    private static final int VOID_SHELF_DEPTH = 3;
    /** Horizontal margin around a piece in which growth is cleared. */
    private static final int GROWTH_CLEAR_MARGIN = 2;
    /** Height above the natural top stripped of decoration before a column is cut back. */
    private static final int PLANT_REACH = 4;

    private TerrainBeard() {}

    /** A piece's box and the floor plane the terrain is shaped toward. */
    private record Rigid(BoundingBox box, int groundY) {}

    /**
     * Beard a structure: reshape the ground around its rigid pieces, then clear growth inside them.
     * Only structures using BEARD_THIN or BEARD_BOX terrain adaptation are touched.
     */
    public static void apply(ServerLevel raid, StructureStart start) {
        // Only the two beard adaptations are handled. Every other terrain adaptation leaves the
        // ground untouched.
        TerrainAdjustment adjustment = start.getStructure().terrainAdaptation();
        if (adjustment != TerrainAdjustment.BEARD_THIN && adjustment != TerrainAdjustment.BEARD_BOX) {
            return;
        }
        // If no piece qualifies, the union below would stay null, so stop here.
        List<Rigid> rigids = collectRigidPieces(start);
        if (rigids.isEmpty()) {
            return;
        }

        BoundingBox union = null;
        for (Rigid r : rigids) {
            union = union == null ? r.box() : BoundingBox.encapsulating(union, r.box());
        }
        // Scans every column within KERNEL_RADIUS of the combined footprint. A 20x20 union gives
        // 44x44 columns. Columns inside the union but far from every piece get zero weight and are
        // skipped.
        for (int x = union.minX() - KERNEL_RADIUS; x <= union.maxX() + KERNEL_RADIUS; x++) {
            for (int z = union.minZ() - KERNEL_RADIUS; z <= union.maxZ() + KERNEL_RADIUS; z++) {
                shapeColumn(raid, rigids, x, z);
            }
        }
        // Growth is cleared only after every column has been shaped.
        for (Rigid r : rigids) {
            clearGrowth(raid, r);
        }
    }

    /** Shape the ground around a single box toward {@code groundY}, then clear growth inside it. */
    public static void shape(ServerLevel raid, BoundingBox box, int groundY) {
        List<Rigid> rigids = List.of(new Rigid(box, groundY));
        for (int x = box.minX() - KERNEL_RADIUS; x <= box.maxX() + KERNEL_RADIUS; x++) {
            for (int z = box.minZ() - KERNEL_RADIUS; z <= box.maxZ() + KERNEL_RADIUS; z++) {
                shapeColumn(raid, rigids, x, z);
            }
        }
        for (Rigid r : rigids) clearGrowth(raid, r);
    }

    /** Raise the ground under these boxes, each toward its own bottom; never cuts terrain away. */
    public static void support(ServerLevel raid, List<BoundingBox> parts) {
        // supportRigids needs at least one box to build its union, so an empty list returns early.
        if (parts.isEmpty()) return;
        List<Rigid> rigids = new ArrayList<>();
        for (BoundingBox box : parts) {
            rigids.add(new Rigid(box, box.minY()));
        }
        supportRigids(raid, rigids);
    }

    /** Raise the ground under one box toward {@code groundY}; never cuts terrain away. */
    public static void support(ServerLevel raid, BoundingBox box, int groundY) {
        supportRigids(raid, List.of(new Rigid(box, groundY)));
    }

    /**
     * Precondition: rigids is non-empty, or union stays null.
     */
    private static void supportRigids(ServerLevel raid, List<Rigid> rigids) {
        BoundingBox union = null;
        for (Rigid r : rigids) {
            union = union == null ? r.box() : BoundingBox.encapsulating(union, r.box());
        }
        for (int x = union.minX() - KERNEL_RADIUS; x <= union.maxX() + KERNEL_RADIUS; x++) {
            for (int z = union.minZ() - KERNEL_RADIUS; z <= union.maxZ() + KERNEL_RADIUS; z++) {
                supportColumn(raid, rigids, x, z);
            }
        }
    }

    /**
     * Raise one column toward the weighted plane. A column with no solid ground in reach gets a
     * shallow shelf under the plane when it is close enough to a piece.
     */
    private static void supportColumn(ServerLevel raid, List<Rigid> rigids, int x, int z) {
        double strongest = 0, weightSum = 0, weightedPlane = 0;
        for (Rigid r : rigids) {
            // Per-axis distance from the column to the footprint, 0 when inside. Box x 10..20 with
            // x = 5 gives dx = 5.
            int dx = Math.max(0, Math.max(r.box().minX() - x, x - r.box().maxX()));
            int dz = Math.max(0, Math.max(r.box().minZ() - z, z - r.box().maxZ()));
            // Cheap per-axis reject before the circular test.
            if (dx > KERNEL_RADIUS || dz > KERNEL_RADIUS) continue;
            double distanceSq = (double) dx * dx + (double) dz * dz;
            // The falloff is circular. dx = dz = 9 gives 162 > 144, so that corner is excluded.
            if (distanceSq > (double) KERNEL_RADIUS * KERNEL_RADIUS) continue;
            // Gaussian falloff: 1 on the footprint, about 0.37 at distance 4, 0.018 at 8, 0.0001
            // at 12.
            double weight = Math.exp(-distanceSq / 16.0);
            strongest = Math.max(strongest, weight);
            weightSum += weight;
            weightedPlane += weight * r.groundY();
        }
        if (weightSum <= 0) return;

        // Weighted mean floor minus one, so the top solid block sits just under the floor. Weights
        // 1 and 0.37 on floors 64 and 70 give 65.6, rounded to 66, so surface is 65.
        int surface = (int) Math.round(weightedPlane / weightSum) - 1;
        int natural = solidTop(raid, x, z);
        if (natural == Integer.MIN_VALUE) {
            // 0.35 is reached only within about 4 blocks of a footprint (dx² + dz² ≤ 16).
            if (strongest < VOID_SHELF_MIN_WEIGHT) return;
            BlockState body = StructureGeometry.foundationBlock(raid, raid.getBlockState(new BlockPos(x, surface, z)));
            // Fills at most VOID_SHELF_DEPTH blocks down from surface and stops above the world's
            // minimum Y.
            for (int y = surface; y > surface - VOID_SHELF_DEPTH && y > raid.getMinY(); y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (StructureGeometry.yieldsToFill(raid.getBlockState(p))) {
                    StructureGeometry.set(raid, p, body);
                }
            }
            return;
        }
        // Lerp from natural to surface by the strongest weight. Natural 60, surface 70, weight
        // 0.37 gives 63.7, rounded to 64.
        int target = (int) Math.round(natural + (surface - natural) * strongest);
        // Support only raises. Lowering, or a rise beyond MAX_REACH, leaves the column alone.
        if (target > natural && target - natural <= MAX_REACH) {
            raiseTo(raid, x, z, natural, target);
        }
    }

    /** Remove growth from a piece's footprint (plus a margin), from its floor up to its top. */
    private static void clearGrowth(ServerLevel raid, Rigid r) {
        BoundingBox box = r.box();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Clears the footprint widened by GROWTH_CLEAR_MARGIN on each side, from the floor plane
        // up to the box top.
        for (int x = box.minX() - GROWTH_CLEAR_MARGIN; x <= box.maxX() + GROWTH_CLEAR_MARGIN; x++)
            for (int z = box.minZ() - GROWTH_CLEAR_MARGIN; z <= box.maxZ() + GROWTH_CLEAR_MARGIN; z++)
                for (int y = r.groundY(); y <= box.maxY(); y++) {
                    BlockState s = raid.getBlockState(m.set(x, y, z));
                    // The air test comes first, so air never goes through the tag checks.
                    if (!s.isAir() && isGrowth(s)) {
                        StructureGeometry.set(raid, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
    }

    /** Trees, plants, mushrooms, cactus, bamboo and snow. */
    private static boolean isGrowth(BlockState s) {
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.is(BlockItemTags.SAPLINGS.block())
            || s.is(BlockTags.FLOWERS) || s.is(BlockTags.REPLACEABLE_BY_TREES)
            || s.is(Blocks.MUSHROOM_STEM)
            || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK)
            || s.is(Blocks.BAMBOO) || s.is(Blocks.CACTUS) || s.is(Blocks.SNOW);
    }

    // ---- the shaping kernel ----

    /**
     * Every piece with a flat floor: a rigid pool element grounded at its ground level delta, or
     * any non-pool piece sitting on its own base. Non-rigid pool elements are skipped.
     */
    private static List<Rigid> collectRigidPieces(StructureStart start) {
        List<Rigid> out = new ArrayList<>();
        for (StructurePiece piece : start.getPieces()) {
            BoundingBox box = piece.getBoundingBox();
            if (piece instanceof PoolElementStructurePiece pooled) {
                // The floor of a rigid pool piece is minY plus its ground level delta.
                if (pooled.getElement().getProjection() != StructureTemplatePool.Projection.RIGID) continue;
                out.add(new Rigid(box, box.minY() + pooled.getGroundLevelDelta()));
            } else {
                out.add(new Rigid(box, box.minY()));
            }
        }
        return out;
    }

    /** Shape one column: weight it by the nearest footprint, lerp natural to weighted plane, cut + resurface. */
    private static void shapeColumn(ServerLevel raid, List<Rigid> rigids, int x, int z) {
        double strongest = 0, weightSum = 0, weightedPlane = 0;
        for (Rigid r : rigids) {
            int dx = Math.max(0, Math.max(r.box().minX() - x, x - r.box().maxX()));
            int dz = Math.max(0, Math.max(r.box().minZ() - z, z - r.box().maxZ()));
            if (dx > KERNEL_RADIUS || dz > KERNEL_RADIUS) continue;
            double distanceSq = (double) dx * dx + (double) dz * dz;
            if (distanceSq > (double) KERNEL_RADIUS * KERNEL_RADIUS) continue;
            double weight = Math.exp(-distanceSq / 16.0);
            strongest = Math.max(strongest, weight);
            weightSum += weight;
            weightedPlane += weight * r.groundY();
        }
        if (weightSum <= 0) return;

        int natural = solidTop(raid, x, z);
        // Unlike support, shaping adds no shelf where no ground is in reach.
        if (natural == Integer.MIN_VALUE) {
            return;
        }
        int surface = (int) Math.round(weightedPlane / weightSum) - 1;
        int target = (int) Math.round(natural + (surface - natural) * strongest);
        // Targets further than MAX_REACH from natural are left alone rather than clamped.
        if (target == natural || Math.abs(target - natural) > MAX_REACH) return;

        if (target > natural) raiseTo(raid, x, z, natural, target);
        else cutBackTo(raid, x, z, natural, target);
    }

    private static void raiseTo(ServerLevel raid, int x, int z, int natural, int target) {
        // The surface block is captured before the column is rewritten, so it can be put back on top.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockState cap = raid.getBlockState(m.set(x, natural, z));
        BlockState body = StructureGeometry.foundationBlock(raid, cap);
        // The old top is turned into the foundation body too. Only its state survives, as the cap.
        StructureGeometry.set(raid, new BlockPos(x, natural, z), body);
        for (int y = natural + 1; y <= target; y++) {
            BlockState existing = raid.getBlockState(m.set(x, y, z));
            // Only blocks that yield to fill are replaced; anything else in the column is kept.
            if (StructureGeometry.yieldsToFill(existing)) {
                StructureGeometry.set(raid, new BlockPos(x, y, z), body);
            }
        }
        // The cap goes on the target block only.
        recap(raid, x, target, z, cap);
    }

    /** Carve a column down to {@code target} and put the original surface block back on top. */
    private static void cutBackTo(ServerLevel raid, int x, int z, int natural, int target) {
        // Strip decoration resting on the column first so it does not float above the new surface.
        StructureGeometry.stripDecor(raid, new BoundingBox(x, natural + 1, z, x, natural + PLANT_REACH, z));
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The cap is read before carving, since the loop removes this block.
        BlockState cap = raid.getBlockState(m.set(x, natural, z));
        // Removes natural down to target + 1. The target block stays and receives the cap.
        for (int y = natural; y > target; y--) {
            if (!raid.getBlockState(m.set(x, y, z)).isAir()) {
                StructureGeometry.set(raid, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
            }
        }
        recap(raid, x, target, z, cap);
    }

    /** Put the surface block back, only when both it and the block it replaces are solid and dry. */
    private static void recap(ServerLevel raid, int x, int y, int z, BlockState cap) {
        // An air or fluid cap is never copied. The block it would replace must also be solid and
        // dry.
        if (cap.isAir() || !cap.getFluidState().isEmpty()) return;
        BlockPos at = new BlockPos(x, y, z);
        BlockState now = raid.getBlockState(at);
        if (now.isAir() || !now.getFluidState().isEmpty()) return;
        StructureGeometry.set(raid, at, cap);
    }

    /** The highest solid top in this column within reach, or MIN_VALUE when none is found. */
    private static int solidTop(ServerLevel raid, int x, int z) {
        // Starts one below the ground height and scans at most MAX_REACH blocks down. It never
        // reaches the world's minimum Y itself.
        int y = RaidManager.groundY(raid, x, z) - 1;
        int floor = Math.max(raid.getMinY() + 1, y - MAX_REACH);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (; y >= floor; y--) {
            BlockState s = raid.getBlockState(m.set(x, y, z));
            if (!StructureGeometry.yieldsToFill(s)) return y;
        }
        return Integer.MIN_VALUE;
    }

}
