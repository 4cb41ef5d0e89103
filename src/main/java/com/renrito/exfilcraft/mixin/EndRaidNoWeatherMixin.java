/*
 * Answers canHaveWeather with false at HEAD for any level using the raid End dimension type, which
 * skips the vanilla answer. All other levels fall through to vanilla.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Weather is forced off in the raid End dimension type so it never rains/snows there. */
@Mixin(Level.class)
public abstract class EndRaidNoWeatherMixin {
    @Inject(method = "canHaveWeather", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noWeatherOnEndRaid(CallbackInfoReturnable<Boolean> cir) {
        Level self = (Level) (Object) this;
        // Checks the dimension type holder, not the dimension key, so every level registered with
        // that type is covered.
        if (self.dimensionTypeRegistration().is(ModDimensions.RAID_END_TYPE)) cir.setReturnValue(false);
    }
}
