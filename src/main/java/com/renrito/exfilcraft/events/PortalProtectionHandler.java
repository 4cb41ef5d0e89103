package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.extraction.ExtractionFootprint;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Guards the extraction footprints in raid levels: structure blocks inside a footprint can't be
 * broken, nothing can be placed into one, and explosions leave them intact. Creative players are
 * exempt from the break and place checks.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PortalProtectionHandler {
    private PortalProtectionHandler() {}

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        Player player = event.getPlayer();
        // The player may be null for breaks with no player; those are still checked against the
        // footprint.
        if (player != null && player.isCreative()) return;
        // Only structure blocks are protected; any other block inside a footprint can still be
        // broken.
        if (ExtractionFootprint.covers(RaidData.get(level), event.getPos())
                && ExtractionFootprint.isStructureBlock(event.getState()))
            event.setCanceled(true);
    }

    /** Blocks any place into an extraction footprint in a raid level. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Non-player entities placing blocks are blocked too; only Creative players are exempt.
        if (event.getEntity() instanceof Player p && p.isCreative()) return;
        RaidData data = RaidData.get(level);
        // With no zones and no tunnels there is no footprint, so the coverage check is skipped.
        if (data.zones().isEmpty() && data.tunnels().isEmpty()) return;
        if (ExtractionFootprint.covers(data, event.getPos()))
            event.setCanceled(true);
    }

    /** Removes every block inside an extraction footprint from an explosion's affected blocks. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        RaidData data = RaidData.get(level);
        if (data.zones().isEmpty() && data.tunnels().isEmpty()) return;
        // Only covered positions are removed, so the explosion still breaks blocks outside the
        // footprints.
        event.getAffectedBlocks().removeIf(
                pos -> ExtractionFootprint.covers(data, pos));
    }
}
