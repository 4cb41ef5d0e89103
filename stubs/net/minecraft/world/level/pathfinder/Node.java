// Stand-in for Minecraft's class Node: one point of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Node {
    public final int x;
    public final int y;
    public final int z;
    public int heapIdx = -1;
    public float g;
    public float h;
    public float f;
    public Node cameFrom;
    public boolean closed;
    public float walkedDistance;
    public float costMalus;
    public PathType type = PathType.BLOCKED;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }

    public Vec3 asVec3() {
        return new Vec3(x, y, z);
    }

    public float distanceTo(Node other) {
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean inOpenSet() {
        return heapIdx >= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node n && n.x == x && n.y == y && n.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }
}
