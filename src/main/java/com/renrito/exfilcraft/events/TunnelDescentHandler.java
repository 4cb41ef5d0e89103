package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.extraction.ExtractionManager;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Tunnel descent invulnerability: while {@link ExtractionManager} reports a
 * player as descending a tunnel, incoming damage to that player is cancelled
 * entirely. This covers every damage source, because the whole hit is blocked.
 *
 * <p>Only handled on the server side.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TunnelDescentHandler {

    private TunnelDescentHandler() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The client's copy of the event is ignored so that only the server decides whether the
        // hit lands.
        if (player.level().isClientSide()) return;
        // The descent state is looked up by UUID, so it applies only to players and never to other
        // living entities.
        if (ExtractionManager.isDescendingTunnel(player.getUUID())) {
            event.setCanceled(true);
        }
    }
}
