// Stand-in for Minecraft's class DefendVillageTargetGoal: the iron golem's village-defence target goal (no AI runs).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.animal.golem.IronGolem;

public class DefendVillageTargetGoal extends TargetGoal {
    public DefendVillageTargetGoal(IronGolem golem) {
        super(golem, false, true);
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
