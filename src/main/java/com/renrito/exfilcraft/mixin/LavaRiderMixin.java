/*
 * Cancels Entity's lava ignition and lava damage before either runs whenever the entity is riding
 * a LavaWorthy vehicle. Both hooks share one check made on each call, so the protection ends as
 * soon as the rider dismounts.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.boat.LavaWorthy;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entities riding a {@link LavaWorthy} vehicle are neither ignited nor hurt by lava.
 */
@Mixin(Entity.class)
public abstract class LavaRiderMixin {

    /**
     * A null vehicle fails the instanceof test, so entities that aren't riding anything keep
     * vanilla lava behaviour.
     */
    private boolean exfilcraft$ridingLavaBoat() {
        return ((Entity) (Object) this).getVehicle() instanceof LavaWorthy;
    }

    @Inject(method = "lavaIgnite", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noIgniteInLavaBoat(CallbackInfo ci) {
        if (exfilcraft$ridingLavaBoat()) ci.cancel();
    }

    @Inject(method = "lavaHurt", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noBurnInLavaBoat(CallbackInfo ci) {
        if (exfilcraft$ridingLavaBoat()) ci.cancel();
    }
}
