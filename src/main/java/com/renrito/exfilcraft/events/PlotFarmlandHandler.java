package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Guards farmland in the home level from trampling: players may only trample where they may edit,
 * and other entities never trample it.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotFarmlandHandler {
    private PlotFarmlandHandler() {}

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isHomeLevel(level.dimension())) return;
        // A player may trample only where mayEditAt allows; non-player entities are blocked entirely.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Uses the same rule as breaking and placing, so allowLeavingPlot or
            // Creative/Spectator lets a player trample anywhere in the home.
            if (!PlotBoundaryHandler.mayEditAt(level, sp, event.getPos().getX(), event.getPos().getZ()))
                event.setCanceled(true);
        } else {
            event.setCanceled(true);
        }
    }
}
