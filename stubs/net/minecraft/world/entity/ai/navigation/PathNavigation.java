// Stand-in for Minecraft's class PathNavigation: walks a mob in a straight line to where it is sent (no pathfinding runs).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected NodeEvaluator nodeEvaluator;
    protected double speedModifier;
    private final PathFinder pathFinder;
    private float requiredPathLength = 16.0F;
    // Where moveTo sent the mob; null when it stands.
    @Nullable
    private Vec3 walkTarget;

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
        return walk(new Vec3(x, y, z), speed);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        return walk(new Vec3(x, y, z), speed);
    }

    // Toward where the entity stands now, as a path to it would lead.
    public boolean moveTo(Entity entity, double speed) {
        return walk(entity.position(), speed);
    }

    public boolean moveTo(Path path, double speed) {
        stop();
        this.path = path;
        this.speedModifier = speed;
        if (path != null) walkTarget = Vec3.atBottomCenterOf(path.getTarget());
        return path != null;
    }

    private boolean walk(Vec3 target, double speed) {
        stop();
        this.walkTarget = target;
        this.speedModifier = speed;
        return true;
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
        return walkTarget == null && (path == null || path.isDone());
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        this.path = null;
        this.walkTarget = null;
    }

    /** One step toward the target at the mob's movement speed times the speed asked for, arriving when within a step. */
    public void tick() {
        if (walkTarget == null) return;
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        Vec3 to = walkTarget.subtract(mob.position());
        double distance = to.length();
        // The mob moves (so its steps are heard, and walls stop it) rather than being set down.
        if (distance <= step) {
            mob.move(net.minecraft.world.entity.MoverType.SELF, to);
            stop();
            return;
        }
        mob.move(net.minecraft.world.entity.MoverType.SELF, to.scale(step / distance));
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
        if (walkTarget != null) return BlockPos.containing(walkTarget);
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
