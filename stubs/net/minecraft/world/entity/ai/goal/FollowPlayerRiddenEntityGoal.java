// Stand-in for Minecraft's class FollowPlayerRiddenEntityGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;

public class FollowPlayerRiddenEntityGoal extends Goal {
    public FollowPlayerRiddenEntityGoal(PathfinderMob mob, Class<? extends Entity> entityClass) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
