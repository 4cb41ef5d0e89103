/*
 * Lets PetTravel veto vanilla's pet teleport-to-owner. Each time a tamed animal tries to teleport,
 * the pet is checked first, and vanilla runs unchanged only when the check passes.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.pet.PetTravel;

import net.minecraft.world.entity.TamableAnimal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vanilla's teleport-to-owner only runs when PetTravel allows it.
 */
@Mixin(TamableAnimal.class)
public abstract class TamablePlotTeleportMixin {

    @Inject(method = "tryToTeleportToOwner", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$keepPetsOnTheirPlot(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla teleport attempt for this call, so a refused
        // pet stays where it is.
        if (!PetTravel.mayTeleportToOwner((TamableAnimal) (Object) this)) ci.cancel();
    }
}
