// Stand-in for Minecraft's class PathNavigation: moves a mob along paths (no pathfinding runs).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected NodeEvaluator nodeEvaluator;
    protected double speedModifier;
    private final PathFinder pathFinder;
    private float requiredPathLength = 16.0F;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(256);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        return false;
    }

    public boolean moveTo(Entity entity, double speed) {
        return false;
    }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        return path != null;
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return null;
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return null;
    }

    public Path createPath(Entity entity, int accuracy) {
        return null;
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        this.path = null;
    }

    public void tick() {
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void setRequiredPathLength(float length) {
        this.requiredPathLength = length;
    }

    public float getMaxDistanceToWaypoint() {
        return 0.5F;
    }

    public boolean isStableDestination(BlockPos pos) {
        return true;
    }

    public BlockPos getTargetPos() {
        return path == null ? null : path.getTarget();
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        if (nodeEvaluator != null) nodeEvaluator.setCanOpenDoors(canOpenDoors);
    }

    public void setCanPassDoors(boolean canPassDoors) {
        if (nodeEvaluator != null) nodeEvaluator.setCanPassDoors(canPassDoors);
    }

    public void setCanFloat(boolean canFloat) {
        if (nodeEvaluator != null) nodeEvaluator.setCanFloat(canFloat);
    }

    public boolean canFloat() {
        return nodeEvaluator != null && nodeEvaluator.canFloat();
    }
}
