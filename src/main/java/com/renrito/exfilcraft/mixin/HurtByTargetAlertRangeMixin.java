package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.RangedAggroHandler;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * A hurt mob alerts allies within its follow range. Subtract the boost added by
 * {@link RangedAggroHandler} so allies are alerted at the unboosted range.
 */
@Mixin(HurtByTargetGoal.class)
public abstract class HurtByTargetAlertRangeMixin {
    /**
     * Changes the first double local stored in alertOthers. The floor at 0 keeps the range
     * non-negative, so 16 minus a boost of 20 gives 0.
     */
    @ModifyVariable(method = "alertOthers", at = @At("STORE"), ordinal = 0)
    private double exfilcraft$alertAtUnboostedRange(double within) {
        Mob self = ((TargetGoalAccessor) this).exfilcraft$getMob();
        return Math.max(0.0, within - RangedAggroHandler.boostAmount(self));
    }
}
