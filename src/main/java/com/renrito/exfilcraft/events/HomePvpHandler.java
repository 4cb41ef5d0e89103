/*
 * Cancels player-versus-player damage on the server in home and lobby dimensions, while damage
 * from mobs, the environment or the victim itself passes through.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HomePvpHandler {

    private HomePvpHandler() {
    }

    /** Cancels damage one player deals another in home and lobby dimensions. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        if (victim.level().isClientSide()) {
            return;
        }

        ResourceKey<Level> dim = victim.level().dimension();
        if (!ModDimensions.isHomeLevel(dim) && !ModDimensions.isLobbyLevel(dim)) {
            return;
        }

        // getEntity is the responsible entity, so an arrow shot by a player counts as that
        // player's attack.
        Entity attacker = event.getSource().getEntity();
        // A player damaging themselves is left alone.
        if (!(attacker instanceof Player) || attacker == victim) {
            return;
        }
        event.setCanceled(true);
    }
}
