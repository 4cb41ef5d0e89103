/*
 * Cancels block placement in a raid dimension when the target position holds an extraction or
 * tunnel portal block or touches one on any of its six faces. Players in creative or spectator
 * mode are exempt, and all other placers are checked.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.extraction.TunnelPortalBlock;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Prevents block placement in or next to extraction and tunnel portals in raid dimensions.
 * Creative players and spectators are exempt.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidBoundaryHandler {

    private RaidBoundaryHandler() {}

    /**
     * Non-player placers never bypass, and neither does a null entity, because instanceof is false
     * for null.
     */
    private static boolean bypass(Entity entity) {
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    private static boolean isPortal(BlockState state) {
        return state.getBlock() instanceof ExtractionPortalBlock || state.getBlock() instanceof TunnelPortalBlock;
    }

    private static boolean touchesPortal(ServerLevel level, BlockPos pos) {
        // Non-raid levels return false before any block lookup, so portals elsewhere don't
        // restrict building.
        if (!ModDimensions.isRaidLevel(level.dimension())) return false;
        if (isPortal(level.getBlockState(pos))) return true;
        // Direction.values() gives only the six face neighbours, so a block placed one diagonal
        // step from a portal is allowed.
        for (Direction dir : Direction.values()) {
            if (isPortal(level.getBlockState(pos.relative(dir)))) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Client-side levels are skipped, so only the server decides the cancellation.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (bypass(event.getEntity())) return;
        if (touchesPortal(level, event.getPos())) event.setCanceled(true);
    }
}
