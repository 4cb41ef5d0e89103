package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/**
 * Accumulates lifetime XP on the server.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LifetimeXpHandler {
    private LifetimeXpHandler() {}

    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int amount = event.getAmount();
        if (amount <= 0) return; // count XP gained, not spent
        // Each gain goes to three tallies: the lifetime total, the metrics, and the raid round. A
        // gain of 7 adds 7 to each.
        ModAttachments.get(player).lifetimeXp += amount;
        ModAttachments.getMetrics(player).addXp(amount);
        // Also passed on to the raid round's XP tally.
        RaidRoundManager.addXp(player, amount);
    }
}
