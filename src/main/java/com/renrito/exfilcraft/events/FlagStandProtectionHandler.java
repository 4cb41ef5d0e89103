/*
 * Protects the block that supports each flag stand's apex in raid dimensions. Three handlers share
 * one test, FlagStands.isFlagStandApexSupport against the level's RaidData. Breaking that block is
 * cancelled, placing at that position is cancelled, and explosions have the position removed from
 * their affected-block list. Creative players skip the break and place checks, while explosions
 * have no bypass.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.FlagStands;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/** Keeps raid flag stands intact: their apex support can't be broken or
 * built on by non-creative players, nor removed by explosions. */
@EventBusSubscriber(modid = "exfilcraft")
public final class FlagStandProtectionHandler {

    private FlagStandProtectionHandler() {
    }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !ModDimensions.isRaidLevel(level.dimension())) {
            return;
        }
        // A null player, meaning a break not tied to a player, counts as non-creative and is still
        // checked.
        if (event.getPlayer() != null && event.getPlayer().isCreative()) {
            return;
        }
        if (FlagStands.isFlagStandApexSupport(RaidData.get(level), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !ModDimensions.isRaidLevel(level.dimension())) {
            return;
        }
        // Non-player entities that place blocks fail this test and are checked like survival
        // players.
        if (event.getEntity() instanceof Player p && p.isCreative()) {
            return;
        }
        RaidData data = RaidData.get(level);
        // Only zones that host a stand are gated.
        if (data.flagStands().isEmpty()) {
            return;
        }
        if (FlagStands.isFlagStandApexSupport(data, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !ModDimensions.isRaidLevel(level.dimension())) {
            return;
        }
        // Explosions can't remove stand blocks either.
        if (event.getAffectedBlocks().isEmpty()) {
            return;
        }
        RaidData data = RaidData.get(level);
        if (data.flagStands().isEmpty()) {
            return;
        }
        // Filters the list in place, so removed positions stay standing while the rest of the
        // blast goes ahead. For example, a blast covering ten blocks, one of them apex support,
        // destroys nine.
        event.getAffectedBlocks().removeIf(pos -> FlagStands.isFlagStandApexSupport(data, pos));
    }
}
