// Stand-in for Minecraft's class WaterBoundPathNavigation: navigation through water (no pathfinding runs).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

/**
 * Breaching is always off here; Minecraft's turns it on for dolphins.
 */
public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new SwimNodeEvaluator(false);
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }
}
