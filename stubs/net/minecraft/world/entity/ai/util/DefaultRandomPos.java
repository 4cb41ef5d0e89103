// Stand-in for Minecraft's class DefaultRandomPos: random wander targets (none are computed).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Every method returns null; vanilla does so only when finding nothing.
 */
public class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
        return null;
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 towards,
            double maxAngle) {
        return null;
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 avoid) {
        return null;
    }
}
