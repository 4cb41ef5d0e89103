package com.renrito.exfilcraft.mixin;

import net.minecraft.server.level.WorldGenRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Silences WorldGenRegion's warning about reads outside its write zone.
 */
@Mixin(WorldGenRegion.class)
public abstract class WorldGenUnsafeReadWarnMixin {

    @Inject(method = "warnIfReadOutsideWriteZone", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$silenceUnsafeTerrainReadWarn(int chunkX, int chunkZ, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole warning method for every chunk coordinate passed in.
        ci.cancel();
    }
}
