package com.renrito.exfilcraft.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngleState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes compasses with the spawn target point north instead of at the world
 * spawn; the needle angle depends only on the holder's yaw.
 */
@Mixin(CompassAngleState.class)
public abstract class CompassNorthMixin {

    @Shadow @Final private CompassAngleState.CompassTarget compassTarget;

    @Inject(method = "calculate", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$pointNorth(ItemStack stack, ClientLevel level, int seed, ItemOwner owner, CallbackInfoReturnable<Float> cir) {
        // Other compass targets, and a compass with no holder to read a yaw from, keep vanilla
        // behaviour.
        if (this.compassTarget != CompassAngleState.CompassTarget.SPAWN || owner == null) {
            return;
        }
        // Yaw 90 gives yawFrac 0.25 and a needle of 0.25; yaw -90 wraps to 0.75 and gives 0.5 -
        // 0.75 = -0.25, which wraps to 0.75.
        float yawFrac = Mth.positiveModulo(owner.getVisualRotationYInDegrees() / 360.0F, 1.0F);
        // positiveModulo keeps the returned angle in [0, 1).
        cir.setReturnValue(Mth.positiveModulo(0.5F - yawFrac, 1.0F));
    }
}
