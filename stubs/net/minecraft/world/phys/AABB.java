// Stand-in for Minecraft's class AABB: an axis-aligned box with double bounds.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public static final AABB INFINITE = new AABB(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static AABB of(Object boundingBox) {
        // The argument is ignored and a zero-size box at the origin is returned, unlike Minecraft,
        // which copies the given BoundingBox with one added to each max.
        return new AABB(0, 0, 0, 0, 0, 0);
    }

    public static AABB unitCubeFromLowerCorner(Vec3 v) {
        return new AABB(v.x, v.y, v.z, v.x + 1, v.y + 1, v.z + 1);
    }

    public static AABB encapsulatingFullBlocks(BlockPos a, BlockPos b) {
        return new AABB(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    public static AABB ofSize(Vec3 center, double sx, double sy, double sz) {
        return new AABB(center.x - sx / 2, center.y - sy / 2, center.z - sz / 2, center.x + sx / 2, center.y + sy / 2,
                center.z + sz / 2);
    }

    public AABB setMinX(double v) {
        return new AABB(v, minY, minZ, maxX, maxY, maxZ);
    }

    public AABB setMinY(double v) {
        return new AABB(minX, v, minZ, maxX, maxY, maxZ);
    }

    public AABB setMinZ(double v) {
        return new AABB(minX, minY, v, maxX, maxY, maxZ);
    }

    public AABB setMaxX(double v) {
        return new AABB(minX, minY, minZ, v, maxY, maxZ);
    }

    public AABB setMaxY(double v) {
        return new AABB(minX, minY, minZ, maxX, v, maxZ);
    }

    public AABB setMaxZ(double v) {
        return new AABB(minX, minY, minZ, maxX, maxY, v);
    }

    public double min(Direction.Axis axis) {
        return axis.choose(minX, minY, minZ);
    }

    public double max(Direction.Axis axis) {
        return axis.choose(maxX, maxY, maxZ);
    }

    public AABB contract(double dx, double dy, double dz) {
        double x0 = minX, y0 = minY, z0 = minZ, x1 = maxX, y1 = maxY, z1 = maxZ;
        if (dx < 0) x0 -= dx; else if (dx > 0) x1 -= dx;
        if (dy < 0) y0 -= dy; else if (dy > 0) y1 -= dy;
        if (dz < 0) z0 -= dz; else if (dz > 0) z1 -= dz;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    public AABB expandTowards(double dx, double dy, double dz) {
        double x0 = minX, y0 = minY, z0 = minZ, x1 = maxX, y1 = maxY, z1 = maxZ;
        if (dx < 0) x0 += dx; else if (dx > 0) x1 += dx;
        if (dy < 0) y0 += dy; else if (dy > 0) y1 += dy;
        if (dz < 0) z0 += dz; else if (dz > 0) z1 += dz;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB deflate(double dx, double dy, double dz) {
        return inflate(-dx, -dy, -dz);
    }

    public AABB deflate(double d) {
        return inflate(-d);
    }

    public AABB intersect(AABB o) {
        return new AABB(Math.max(minX, o.minX), Math.max(minY, o.minY), Math.max(minZ, o.minZ), Math.min(maxX, o.maxX),
                Math.min(maxY, o.maxY), Math.min(maxZ, o.maxZ));
    }

    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ), Math.max(maxX, o.maxX),
                Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(BlockPos p) {
        return move(p.getX(), p.getY(), p.getZ());
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        return minX < x1 && maxX > x0 && minY < y1 && maxY > y0 && minZ < z1 && maxZ > z0;
    }

    public boolean intersects(Vec3 a, Vec3 b) {
        return intersects(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x),
                Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public double getSize() {
        return (getXsize() + getYsize() + getZsize()) / 3.0;
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public Vec3 getBottomCenter() {
        return new Vec3((minX + maxX) / 2, minY, (minZ + maxZ) / 2);
    }

    public Vec3 getMinPosition() {
        return new Vec3(minX, minY, minZ);
    }

    public Vec3 getMaxPosition() {
        return new Vec3(maxX, maxY, maxZ);
    }

    public boolean hasNaN() {
        return Double.isNaN(minX) || Double.isNaN(minY) || Double.isNaN(minZ) || Double.isNaN(maxX)
                || Double.isNaN(maxY) || Double.isNaN(maxZ);
    }

    public boolean isInfinite() {
        return Double.isInfinite(minX) || Double.isInfinite(maxX) || Double.isInfinite(minY)
                || Double.isInfinite(maxY) || Double.isInfinite(minZ) || Double.isInfinite(maxZ);
    }

    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(AABB o) {
        double dx = Math.max(Math.max(minX - o.maxX, o.minX - maxX), 0.0);
        double dy = Math.max(Math.max(minY - o.maxY, o.minY - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - o.maxZ, o.minZ - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    // Segment from -> to against the box (slab test); the first point where it enters.
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // Because t0 starts at 0, a segment that begins inside the box gives its start point here;
        // Minecraft's clip finds only face crossings and gives empty then.
        double t0 = 0.0, t1 = 1.0;
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
            } else {
                double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
                if (a > b) {
                    double t = a;
                    a = b;
                    b = t;
                }
                t0 = Math.max(t0, a);
                t1 = Math.min(t1, b);
                if (t0 > t1) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(o[0] + d[0] * t0, o[1] + d[1] * t0, o[2] + d[2] * t0));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof AABB b && Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0
                && Double.compare(b.minZ, minZ) == 0 && Double.compare(b.maxX, maxX) == 0
                && Double.compare(b.maxY, maxY) == 0 && Double.compare(b.maxZ, maxZ) == 0);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
