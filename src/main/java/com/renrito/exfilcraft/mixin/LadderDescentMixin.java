package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets plot residents climb down a climbable. Residents flag a descent via
 * {@link PlotVillagerEntity#descendingClimbable}; while flagged, upward movement computed for them is
 * replaced by a fixed downward speed.
 */
@Mixin(LivingEntity.class)
public abstract class LadderDescentMixin {

    /**
     * Replaces the whole vertical component rather than adding to it, so the descent speed is the
     * same however fast the entity was climbing.
     */
    private static final double CLIMB_DOWN_SPEED = -0.15;

    /**
     * Runs on the returned vector, after vanilla has finished its own climbable handling.
     */
    @ModifyReturnValue(method = "handleRelativeFrictionAndCalculateMovement", at = @At("RETURN"))
    private Vec3 exfilcraft$letResidentsClimbDown(Vec3 movement) {
        // Only upward movement is overridden; anything already level or falling is left alone.
        if (movement.y <= 0) {
            return movement;
        }
        // The cast through Object is needed because the mixin class is not a PlotVillagerEntity at
        // compile time.
        if ((Object) this instanceof PlotVillagerEntity villager) {
            if (!villager.descendingClimbable()) {
                return movement;
            }
            // Horizontal movement is kept unchanged.
            return new Vec3(movement.x, CLIMB_DOWN_SPEED, movement.z);
        }
        return movement;
    }
}
