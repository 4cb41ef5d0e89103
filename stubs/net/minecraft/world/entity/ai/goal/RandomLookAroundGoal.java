// Stand-in for Minecraft's class RandomLookAroundGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    protected final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
