package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.PrisonerRescue;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Villagers in raid levels cannot be interacted with: every player interaction with a
 * {@link Villager} there is cancelled on the server. Talking to a caged prisoner frees it
 * ({@link PrisonerRescue#onInteract}).
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidWildVillagerHandler {

    private RaidWildVillagerHandler() {}

    /**
     * LOWEST runs this after other listeners, so the interaction ends cancelled whatever they did.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the server cancels; the client-side event is not touched here.
        if (event.getLevel().isClientSide()) return;
        if (!ModDimensions.isRaidLevel(event.getLevel().dimension())) return;
        // Only Villager and its subclasses are blocked; wandering traders are a different class
        // and stay usable.
        if (!(event.getTarget() instanceof Villager v)) return;
        // One click fires once per hand; the main hand frees the prisoner.
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity() instanceof ServerPlayer player) {
            PrisonerRescue.onInteract(player, v);
        }
        event.setCanceled(true);
    }
}
