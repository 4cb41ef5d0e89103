// Stand-in for Minecraft's class NodeEvaluator: turns blocks into path nodes (no search runs).
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
    protected PathfindingContext currentContext;
    protected Mob mob;
    protected boolean canPassDoors = true;
    protected boolean canOpenDoors;
    protected boolean canFloat;
    protected boolean canWalkOverFences;
    private final Map<Long, Node> nodes = new HashMap<>();

    /**
     * Unlike Minecraft, which builds currentContext from level and mob here, this stub leaves it
     * null.
     */
    public void prepare(BlockGetter level, Mob mob) {
        this.mob = mob;
        this.nodes.clear();
    }

    public void done() {
        this.mob = null;
    }

    protected Node getNode(int x, int y, int z) {
        return nodes.computeIfAbsent(BlockPos.asLong(x, y, z), k -> new Node(x, y, z));
    }

    protected Node getNode(BlockPos pos) {
        return getNode(pos.getX(), pos.getY(), pos.getZ());
    }

    public Node getStart() {
        return mob == null ? null : getNode(mob.blockPosition());
    }

    /**
     * Finds no neighbours; Minecraft's evaluators list the nodes reachable from pos.
     */
    public int getNeighbors(Node[] neighbors, Node pos) {
        return 0;
    }

    /**
     * Both overloads give OPEN for any block, where Minecraft's evaluators classify it.
     */
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        return PathType.OPEN;
    }

    public PathType getPathType(Mob mob, BlockPos pos) {
        return PathType.OPEN;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public void setCanWalkOverFences(boolean canWalkOverFences) {
        this.canWalkOverFences = canWalkOverFences;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public boolean canFloat() {
        return canFloat;
    }
}
