package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.raid.DefectorManager;
import com.renrito.exfilcraft.raid.DefectorTradeUses;
import com.renrito.exfilcraft.raid.DeferredWork;
import com.renrito.exfilcraft.raid.DemandBuilds;
import com.renrito.exfilcraft.raid.EndFight;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.ScatterLitter;
import com.renrito.exfilcraft.weather.SandstormManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Clears session-only static state when the server stops, so nothing carries
 * over into the next server started in the same JVM.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ServerStateReset {
    private ServerStateReset() {}

    /**
     * Runs once the server has stopped, so no server tick is left to refill the cleared state
     * before the next start.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DeferredWork.clearAll();
        DemandBuilds.clearAll();
        RaidManager.clearSessionState();
        ScatterLitter.clearAll();
        EndFight.clearAll();
        // Defector state and trade-use records are session-runtime; never carry
        // them past the server life.
        DefectorManager.clearAll();
        DefectorTradeUses.clearAll();
        // Target stand records are session-runtime too.
        TargetStands.clear();
        // Storms are re-derived from the weather on the next start.
        SandstormManager.clear();
        // Wanted trace samples belong to this server's players.
        com.renrito.exfilcraft.wanted.WantedTracking.clearAll();
        // A lag-spike window counts this server's ticks; the next server's count starts again at zero.
        LagSpikeProtectionHandler.clear();
    }
}
