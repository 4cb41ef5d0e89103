// Stand-in for Minecraft's class PanicGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
