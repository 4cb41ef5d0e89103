package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flight overrides for tagged ammo, keyed on the arrow's pickup item.
 */
@Mixin(AbstractArrow.class)
public abstract class AmmoFlightMixin {

    /**
     * This is returned as the water inertia, so a prismarine arrow keeps 99% of its speed each
     * tick underwater.
     */
    private static final float EXFILCRAFT_AIR_DRAG = 0.99F;

    // Prismarine ammo keeps its air drag underwater instead of slowing down like a vanilla arrow.
    @Inject(method = "getWaterInertia", at = @At("RETURN"), cancellable = true)
    private void exfilcraft$prismarineIgnoresWater(CallbackInfoReturnable<Float> cir) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        // Hooked at RETURN, so ammo outside the tag keeps the value already computed.
        if (self.getPickupItemStackOrigin().is(ModItemTags.PRISMARINE_AMMO)) cir.setReturnValue(EXFILCRAFT_AIR_DRAG);
    }

    // Phantom ammo flies without gravity.
    @Inject(method = "getDefaultGravity", at = @At("RETURN"), cancellable = true)
    private void exfilcraft$phantomIgnoresGravity(CallbackInfoReturnable<Double> cir) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        // This is read from the current pickup item, so changing that item mid-flight changes
        // whether gravity applies.
        if (self.getPickupItemStackOrigin().is(ModItemTags.PHANTOM_AMMO)) cir.setReturnValue(0.0);
    }
}
