/*
 * Guards incoming damage on the server. It maps the victim to the UUID whose squad protects it,
 * then cancels the hit when that UUID and the attacking player share a squad. The config flag is
 * read again on every event.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.pet.Companions;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jspecify.annotations.Nullable;

/**
 * When {@link ExfilCraftConfig#SQUAD_FRIENDLY_FIRE_DISABLED} is on, cancels damage a player
 * deals to a squadmate or to a squadmate's companion.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SquadFriendlyFireHandler {

    private SquadFriendlyFireHandler() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!ExfilCraftConfig.SQUAD_FRIENDLY_FIRE_DISABLED.get()) return;
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        Entity attacker = event.getSource().getEntity();
        // Only damage whose source entity is a player is filtered; damage from mobs, from the
        // environment, or with no source entity keeps its normal effect.
        if (!(attacker instanceof Player)) return;
        if (attacker == victim) return;

        // A player victim is protected under its own UUID. Any other victim counts only if
        // Companions names an owner, so a mob with no owner gives null and is skipped below.
        UUID protectedFor = victim instanceof Player p
                ? p.getUUID()
                : companionOwner(victim);
        if (protectedFor == null) return;

        if (protectedFor.equals(attacker.getUUID())) return; // hitting one's own companion isn't blocked
        if (SquadManager.sameSquad(protectedFor, attacker.getUUID())) {
            event.setCanceled(true);
        }
    }

    private static @Nullable UUID companionOwner(LivingEntity victim) {
        return Companions.ownerOf(victim);
    }
}
