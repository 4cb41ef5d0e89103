// Stand-in for Minecraft's class RangedCrossbowAttackGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * Speed and radius are dropped and canUse is false, so it never fires.
 */
public class RangedCrossbowAttackGoal<T extends Monster & RangedAttackMob & CrossbowAttackMob> extends Goal {
    private final Mob mob;

    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
