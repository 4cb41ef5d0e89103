package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Protects players from damage during a server lag spike. While an
 * {@linkplain #armImmunity immunity window} is running, any damage to a player
 * is cancelled. One handler keeps the policy (and its on/off switch) in a
 * single place rather than sprinkled across call sites.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LagSpikeProtectionHandler {
    private LagSpikeProtectionHandler() {}

    /** Server tick up to which player damage is cancelled. {@code -1} = off. */
    private static volatile int spikeImmunityUntilTick = -1;

    /**
     * Cancels damage to any player up to the given server tick. Repeated calls
     * while one window is running extend (never shorten) it.
     */
    public static void armImmunity(int untilTick) {
        // Only a later tick replaces the stored one. With 1200 stored, a call with 1100 leaves
        // 1200.
        if (untilTick > spikeImmunityUntilTick) spikeImmunityUntilTick = untilTick;
    }

    /** Ends any window: its tick belongs to the server that armed it. */
    static void clear() {
        spikeImmunityUntilTick = -1;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The switch is read on every hit, so turning it off stops cancelling even while a window
        // is still armed.
        if (!ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // Inclusive, so the last tick of the window is still covered. With -1 stored, any tick
        // count of 0 or more is greater and nothing is cancelled.
        if (server.getTickCount() <= spikeImmunityUntilTick) event.setCanceled(true);
    }
}
