// Stand-in for Minecraft's class OfferFlowerGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.golem.IronGolem;

public class OfferFlowerGoal extends Goal {
    protected final IronGolem mob;

    public OfferFlowerGoal(IronGolem mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
