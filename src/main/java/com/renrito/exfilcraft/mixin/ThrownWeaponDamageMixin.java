package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.ThrownWeaponDamage;

import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Vanilla hardcodes a trident's throw damage to 8. Projectiles implementing
 * {@link ThrownWeaponDamage} supply their own throw damage instead.
 */
@Mixin(ThrownTrident.class)
public abstract class ThrownWeaponDamageMixin {

    /**
     * Replaces every 8.0f literal in onHitEntity, so any further such literal there would also
     * pass through throwDamage.
     */
    @ModifyConstant(method = "onHitEntity", constant = @Constant(floatValue = 8.0f))
    private float exfilcraft$ownThrowDamage(float tridentDamage) {
        // Plain tridents keep 8; the vanilla value is passed in so implementations can scale from
        // it.
        return this instanceof ThrownWeaponDamage weapon ? weapon.throwDamage(tridentDamage) : tridentDamage;
    }
}
