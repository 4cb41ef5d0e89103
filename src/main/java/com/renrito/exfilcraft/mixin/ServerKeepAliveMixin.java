package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** When lenient client timeouts are enabled, the keepalive window becomes the longer of
 * vanilla's 15s and the configured client timeout. */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerKeepAliveMixin {

    @ModifyConstant(method = "keepConnectionAlive", constant = @Constant(longValue = 15000L))
    private long exfilcraft$keepAliveWindow(long original) {
        if (!ExfilCraftConfig.LENIENT_CLIENT_TIMEOUTS.get()) return original;
        // Multiplying as long avoids int overflow. 30 s gives 30000 ms, while 10 s stays at
        // vanilla's 15000 ms.
        return Math.max(original, ExfilCraftConfig.CLIENT_TIMEOUT_SECONDS.get() * 1000L);
    }
}
