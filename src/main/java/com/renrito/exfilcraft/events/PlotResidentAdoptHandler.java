/*
 * Listens for entities joining a server level and, when the entity is a PlotVillagerEntity and the
 * level is a home level, hands it to PlotResidents.adoptIfUnstamped, logging its block position
 * only when that call reports an adoption. Each check returns early, so adoption never runs on the
 * client or outside home levels.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Adopts unstamped {@link PlotVillagerEntity} instances joining a home level as plot residents
 * via {@link PlotResidents#adoptIfUnstamped}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotResidentAdoptHandler {

    private PlotResidentAdoptHandler() {}

    @SubscribeEvent
    public static void onEntityJoin(final EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // This type check comes before the dimension test, so entities of any other type return
        // here.
        if (!(event.getEntity() instanceof PlotVillagerEntity villager)) return;
        if (!ModDimensions.isHomeLevel(level.dimension())) return;
        if (PlotResidents.adoptIfUnstamped(level, villager)) {
            ExfilCraft.LOGGER.info(
                    "Adopted an unstamped plot villager as a resident at {},{}",
                    villager.getBlockX(), villager.getBlockZ());
        }
    }
}
