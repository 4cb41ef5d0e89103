package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.pet.MiniPairing;
import com.renrito.exfilcraft.pet.MiniRecord;
import com.renrito.exfilcraft.pet.PetTravel;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps a player's mini with them. On a dimension change the mini is reunited
 * with the player and then armed; a revoked mini is discarded as soon as it
 * joins a level.
 *
 * The actual mechanics are in {@link PetTravel} and {@link MiniPairing}; this
 * just wires the events.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class MiniFollowHandler {

    private MiniFollowHandler() {}

    /**
     * After a dimension change, reunite the player's mini and then arm it.
     */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only the server-side player is handled; any other player instance is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Reunite runs before arm, the order the class doc sets out.
        PetTravel.reuniteMini(player);
        MiniPairing.arm(player);
    }

    /**
     * Discards a revoked mini when it joins a server level.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server levels discard; a client-side copy of the mini is left alone.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof AbstractMiniEntity mini)) return;
        // A revoked mini must not keep following; discard it as soon as it lands.
        if (MiniRecord.isRevoked(mini)) {
            mini.discard();
        }
    }
}
