/*
 * Listens on the client event bus for the local player logging out and wipes client-held synced
 * rules and other per-world data, so none of it carries into the next world or server joined.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.events.NoiseSilence;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Clears synced server state and other client-side world data on logout.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class ServerRulesClient {
    /**
     * Private constructor, since the class only holds static event handlers.
     */
    private ServerRulesClient() {}

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ServerRules.clearClient();
        ClientWantedState.clear();
        ClientNpcIndicatorState.clear();
        NoiseSilence.clearLocal();
        TargetStandNumbers.clear();
    }
}
