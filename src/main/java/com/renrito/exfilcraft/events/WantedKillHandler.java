package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.KillCredit;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.renrito.exfilcraft.wanted.WantedManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Handles a player killed by another player in a raid level. The Wanted
 * penalty itself lives in {@link WantedManager#onRaidPlayerKill}; when it
 * returns a head level, a Wanted head drops at the victim and is recorded.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class WantedKillHandler {

    private WantedKillHandler() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!WantedManager.enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!(victim.level() instanceof net.minecraft.server.level.ServerLevel victimLevel)) return;
        // Only server-side player deaths inside a raid level are handled, and only while Wanted is
        // enabled.
        if (!ModDimensions.isRaidLevel(victimLevel.dimension())) return;

        net.minecraft.server.level.ServerPlayer killer = KillCredit.playerFor(event.getSource());
        if (killer == null || killer == victim) return; // no credited player, or self-kill

        // onRaidPlayerKill runs before the head check, so its effects stand even when no head
        // drops.
        int headLevel = WantedManager.onRaidPlayerKill(victim, killer);
        // A level of zero or less means no head.
        if (headLevel <= 0) return;
        // Drop the head at the victim, stamped like other raid death drops.
        net.minecraft.world.item.ItemStack head = WantedHead.create(victim, headLevel);
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                victimLevel, victim.getX(), victim.getY() + 0.5, victim.getZ(), head);
        drop.setDefaultPickUpDelay();
        // Stamped before addFreshEntity, so the drop joins the level already marked as a raid
        // death drop.
        RaidDeathDropHandler.stampRaidDeathDrop(drop, victimLevel);
        victimLevel.addFreshEntity(drop);
        // Record the head with its position and level; no killer name is passed.
        WantedManager.recordHead(victimLevel.getServer(), victim.getUUID(),
                victimLevel, victim.blockPosition().getX(), victim.blockPosition().getZ(),
                headLevel, null);
    }
}
