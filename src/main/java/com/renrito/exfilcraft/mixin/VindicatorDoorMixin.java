package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.illager.Vindicator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Widens the argument Vindicator.customServerAiStep passes to
 * PathNavigation.setCanOpenDoors: vindicators in a raid level can always open doors,
 * elsewhere vanilla's value stands.
 */
@Mixin(Vindicator.class)
public abstract class VindicatorDoorMixin {

    @ModifyArg(
            method = "customServerAiStep",
            at = @At(value = "INVOKE",
                target = "Lnet/minecraft/world/entity/ai/navigation/PathNavigation;setCanOpenDoors(Z)V"),
            index = 0
    )
    private boolean exfilcraft$openDoorsInRaidDimension(boolean canOpenDoors) {
        // Only widens: a true from vanilla is never turned into false.
        if (canOpenDoors) {
            return true; // vanilla already allows it
        }
        Vindicator self = (Vindicator) (Object) this;
        // Any level that is not a ServerLevel keeps vanilla's false.
        return self.level() instanceof ServerLevel level
                && ModDimensions.isRaidLevel(level.dimension());
    }
}
