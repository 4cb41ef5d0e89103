package com.renrito.exfilcraft.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * For arrow hits, the shield's blocking check uses the direction the arrow came from instead of the
 * damage source position: a point behind the entity along the arrow's horizontal velocity, keeping the
 * entity's own y. A nearly vertical arrow falls back to its owner's position.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityShieldBlockMixin {

    /**
     * Only the getSourcePosition call inside applyItemBlocking is replaced; other callers still
     * see the real source position.
     */
    @WrapOperation(
            method = "applyItemBlocking",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/damagesource/DamageSource;getSourcePosition()Lnet/minecraft/world/phys/Vec3;")
    )
    private Vec3 exfilcraft$blockFromArrowIncomingDirection(
            DamageSource damageSource,
            Operation<Vec3> original
    ) {
        if (damageSource.getDirectEntity() instanceof AbstractArrow arrow) {
            LivingEntity self = (LivingEntity) (Object) this;
            Vec3 vel = arrow.getDeltaMovement();
            // Compared squared to avoid a square root. The threshold of 1.0e-6 is a horizontal
            // speed of 0.001 blocks per tick.
            double horizontalSpeedSq = vel.x * vel.x + vel.z * vel.z;

            if (horizontalSpeedSq > 1.0e-6) {
                // Steps back along the arrow's path at the entity's height. With the entity at (0,
                // 64, 0) and the arrow velocity at (2, -0.5, 0), this gives (-2, 64, 0), so the
                // arrow counts as coming from -x.
                return self.position().subtract(vel.x, 0.0, vel.z);
            }

            // A nearly vertical arrow with no owner falls through to the vanilla position.
            Entity owner = arrow.getOwner();
            if (owner != null) {
                return owner.position();
            }
        }

        // Used for non-arrow damage and for ownerless vertical arrows.
        return original.call(damageSource);
    }
}
