// Stand-in for Minecraft's class RangedBowAttackGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * setMinAttackInterval is ignored and canUse is false, so no arrows.
 */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final Mob mob;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin,
            float attackRadius) {
        this.mob = mob;
    }

    public void setMinAttackInterval(int interval) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
