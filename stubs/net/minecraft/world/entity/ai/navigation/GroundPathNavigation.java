// Stand-in for Minecraft's class GroundPathNavigation: navigation over ground (no pathfinding runs).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * setAvoidSun is ignored and, unlike Minecraft's, canPassDoors is not set true here.
 */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new WalkNodeEvaluator();
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    public void setAvoidSun(boolean avoidSun) {
    }

    public void setCanWalkOverFences(boolean canWalkOverFences) {
        nodeEvaluator.setCanWalkOverFences(canWalkOverFences);
    }
}
