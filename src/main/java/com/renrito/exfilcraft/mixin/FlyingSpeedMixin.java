package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the Flying effect is active, a flying player who is not a passenger and not in creative
 * gets a reduced flying speed (0.026). Players who are not flying are left untouched.
 */
@Mixin(Player.class)
public abstract class FlyingSpeedMixin {
    /**
     * Only forces a value. Every case that does not match keeps the vanilla speed.
     */
    @Inject(method = "getFlyingSpeed", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$slowPotionFlight(CallbackInfoReturnable<Float> cir) {
        Player self = (Player) (Object) this;
        // Players who are not flying, and passengers, are never changed.
        if (!self.getAbilities().flying || self.isPassenger()) return;
        // true creative unlimited flight keeps its full vanilla speed
        if (self.getAbilities().instabuild) return;
        if (self.hasEffect(ModEffects.FLYING)) cir.setReturnValue(0.026F);
    }
}
