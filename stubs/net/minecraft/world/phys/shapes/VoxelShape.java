// Stand-in for Minecraft's class VoxelShape: a block-space shape, kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        return isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    public VoxelShape move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public VoxelShape move(Vec3i v) {
        return move(v.getX(), v.getY(), v.getZ());
    }

    public VoxelShape optimize() {
        return this;
    }

    public VoxelShape singleEncompassing() {
        return isEmpty() ? this : new VoxelShape(List.of(bounds()));
    }

    /** Where the segment first enters one of the shape's boxes placed at pos, on the face it enters by; null where
     *  it meets none. A segment starting inside a box hits it there, on the face it points away from. */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 best = null;
        AABB entered = null;
        for (AABB box : boxes) {
            AABB at = box.move(pos);
            Vec3 hit = at.clip(from, to).orElse(null);
            if (hit != null && (best == null || from.distanceToSqr(hit) < from.distanceToSqr(best))) {
                best = hit;
                entered = at;
            }
        }
        if (best == null) return null;
        Vec3 d = to.subtract(from);
        for (Direction face : Direction.values()) {
            Direction.Axis axis = face.getAxis();
            boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            double plane = positive ? entered.max(axis) : entered.min(axis);
            // Entered by this face: on its plane, moving against its outward side.
            if (Math.abs(best.get(axis) - plane) < 1.0E-7 && (positive ? d.get(axis) < 0 : d.get(axis) > 0)) {
                return new BlockHitResult(best, face, pos, false);
            }
        }
        return new BlockHitResult(best, Direction.getNearest(-d.x, -d.y, -d.z), pos, true);
    }
}
