package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.PillagerBoatGoal;
import com.renrito.exfilcraft.raid.PillagerBoats;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

/**
 * Cancels mounting a boat that already carries a crew-capable pillager, and
 * stops crew-capable mobs from re-boarding while their re-board cooldown
 * ({@code PillagerBoatGoal.withinReboardCooldown}) is running.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PillagerBoatMountHandler {

    private PillagerBoatMountHandler() {
    }

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Dismounts and client-side mounts are never blocked.
        if (!event.isMounting() || event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntityBeingMounted() instanceof AbstractBoat boat)) {
            return;
        }
        // A boat already holding crew takes no one else.
        if (boat.getPassengers().stream().anyMatch(p -> p instanceof Mob m
                && PillagerBoats.canCrew(m))) {
            // This refuses a second crew member as well, so a boat never carries two.
            event.setCanceled(true);
            return;
        }
        // Only crew-capable mobs wait out the cooldown; players and other mobs may board a
        // crewless boat freely.
        if (event.getEntityMounting() instanceof Mob rider
                && PillagerBoats.canCrew(rider)
                && PillagerBoatGoal.withinReboardCooldown(rider)) {
            event.setCanceled(true);
        }
    }
}
