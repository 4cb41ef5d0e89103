/*
 * Calls ServerLifecycle.markShuttingDown at the start of MinecraftServer.stopServer.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.ServerLifecycle;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the start of server shutdown in {@link ServerLifecycle}.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerStopMixin {

    @Inject(method = "stopServer", at = @At("HEAD"))
    private void exfilcraft$markShuttingDown(CallbackInfo ci) {
        // Injected at HEAD, so the flag is already set during every later vanilla shutdown step.
        ServerLifecycle.markShuttingDown();
    }
}
