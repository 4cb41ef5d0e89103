/*
 * Mutes villager ambient sounds in the lobby and home dimensions by replacing the result of
 * getAmbientSound. The dimension is read from the villager's current level on every call.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Silences the ambient sound of villagers in the lobby and home levels.
 */
@Mixin(Villager.class)
public abstract class VillagerQuietMixin {

    @Inject(method = "getAmbientSound()Lnet/minecraft/sounds/SoundEvent;",
            at = @At("HEAD"), cancellable = true)
    private void exfilcraft$quietManagedMerchant(CallbackInfoReturnable<SoundEvent> cir) {
        Villager self = (Villager) (Object) this;
        ResourceKey<Level> dim = self.level().dimension();
        // Because the check runs per call, a villager that moves to another dimension gets its
        // vanilla ambient sound back.
        if (ModDimensions.isLobbyLevel(dim) || ModDimensions.isHomeLevel(dim)) {
            // A null SoundEvent means no ambient sound plays; villagers in other levels fall
            // through to vanilla's choice.
            cir.setReturnValue(null);
        }
    }
}
