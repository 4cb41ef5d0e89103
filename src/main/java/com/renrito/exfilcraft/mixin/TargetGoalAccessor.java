/*
 * Accessor that reads the mob field of any TargetGoal, for code that holds only the goal.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the mob that owns a TargetGoal. */
@Mixin(TargetGoal.class)
public interface TargetGoalAccessor {

    /**
     * Generated getter for the goal's owning mob.
     */
    @Accessor("mob")
    Mob exfilcraft$getMob();
}
