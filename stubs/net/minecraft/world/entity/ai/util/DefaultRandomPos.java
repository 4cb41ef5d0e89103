// Stand-in for Minecraft's class DefaultRandomPos: random wander targets (only the spot away is computed).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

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

    // A spot within the range on the side away from what is avoided (ten random tries, each kept only when it lies
    // farther from it than the mob), on the ground the mob stands on: the stand-in's floor is flat.
    public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 avoid) {
        double awayX = mob.getX() - avoid.x, awayZ = mob.getZ() - avoid.z;
        double from = mob.position().distanceToSqr(avoid);
        for (int i = 0; i < 10; i++) {
            int dx = mob.getRandom().nextInt(2 * horizontalRange + 1) - horizontalRange;
            int dz = mob.getRandom().nextInt(2 * horizontalRange + 1) - horizontalRange;
            if (dx * awayX + dz * awayZ < 0) continue;
            Vec3 pos = new Vec3(mob.getX() + dx, mob.getY(), mob.getZ() + dz);
            if (pos.distanceToSqr(avoid) > from) return pos;
        }
        return null;
    }
}
