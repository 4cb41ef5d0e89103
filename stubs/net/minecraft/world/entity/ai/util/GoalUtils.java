// Stand-in for Minecraft's class GoalUtils: helpers for goals.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

public class GoalUtils {
    private GoalUtils() {
    }

    public static boolean hasGroundPathNavigation(Mob mob) {
        return mob.getNavigation() instanceof GroundPathNavigation;
    }

    /**
     * Always false; vanilla tests the mob's home restriction.
     */
    public static boolean mobRestricted(PathfinderMob mob, double radius) {
        return false;
    }
}
