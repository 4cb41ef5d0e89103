/*
 * Reports a plot resident's death to the owner that ResidentObituary resolves for it. It ignores
 * entities that are not PlotVillagerEntity, that are not on a server level, that PlotResidents
 * does not count as residents, or that have no owner. In a raid level the death is reported with
 * the map name and also stored on the raid data with the resident's block position and name.
 * Elsewhere the message depends on whether HostileRespawn accepts the death: an accepted death
 * adds the respawn delay, and any other gets the plain plot message. It subscribes at the lowest
 * priority, so higher-priority handlers see the event first.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.HostileRespawn;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.ResidentDeath;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.ResidentObituary;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Tells a plot's owner when one of its residents dies.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ResidentDeathHandler {

    private ResidentDeathHandler() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof PlotVillagerEntity resident)) return;
        if (!(resident.level() instanceof ServerLevel level)) return;
        // Only plot residents are reported.
        if (!PlotResidents.isResident(resident)) return;

        MinecraftServer server = level.getServer();
        UUID owner = ResidentObituary.ownerOf(server, resident, level);
        if (owner == null) return;

        // The death line is built once and used by every branch below.
        String how = ResidentObituary.deathLine(resident, event.getSource(), ResidentObituary.label(resident));

        // The raid branch returns early, so the hostile-respawn test never runs in a raid level.
        if (ModDimensions.isRaidLevel(level.dimension())) {
            // In a raid the death is reported and also recorded on the raid.
            ResidentObituary.report(server, owner, "exfilcraft.resident.death.raid",
                    how, ResidentObituary.mapName(level));
            RaidData.get(level).addResidentDeath(new ResidentDeath(owner,
                    resident.getBlockX(), resident.getBlockY(), resident.getBlockZ(),
                    ResidentObituary.name(resident)));
            return;
        }

        // A death that qualifies for a hostile respawn is told together with the
        // respawn delay.
        if (HostileRespawn.qualifies(resident, event.getSource())) {
            // The respawn delay is passed as a string argument alongside the death line and plot
            // name.
            ResidentObituary.tell(server, owner, "exfilcraft.resident.death.plot_returning",
                    how, ResidentObituary.plotName(server, owner, resident.getUUID()),
                    Integer.toString(HostileRespawn.delaySeconds()));
        } else {
            ResidentObituary.report(server, owner, "exfilcraft.resident.death.plot",
                    how, ResidentObituary.plotName(server, owner, resident.getUUID()));
        }
    }
}
