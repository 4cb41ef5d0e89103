/*
 * Cancels hostile interactions involving plot residents, with ResidentRaidGoals.isOwnSide deciding
 * what counts as the same side. Target selection is refused when a resident is about to target its
 * own side. On the server, incoming damage is cancelled in three cases: a player hits a resident
 * in a home level, a resident is hit by its own side, or a resident hits its own side.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.ResidentRaidGoals;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Keeps plot residents from targeting or hurting their own side, and keeps players
 * from hurting residents at home.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ResidentFriendlyFireHandler {

    private ResidentFriendlyFireHandler() {}

    // Refuse own-side targets at acquisition.
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof PlotVillagerEntity mine)) return;
        if (ResidentRaidGoals.isOwnSide(mine, event.getNewAboutToBeSetTarget())) {
            event.setCanceled(true);
        }
    }

    // And cancel any own-side damage that gets through anyway.
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        Entity attacker = event.getSource().getEntity();
        // getEntity is the entity responsible, such as the shooter of an arrow. Damage with no
        // responsible entity, or dealt to oneself, is left alone.
        if (attacker == null || attacker == victim) return;

        if (victim instanceof PlotVillagerEntity mine) {
            // At home, players cannot hurt residents.
            if (attacker instanceof Player && ModDimensions.isHomeLevel(victim.level().dimension())) {
                event.setCanceled(true);
                return;
            }

            if (ResidentRaidGoals.isOwnSide(mine, attacker)) {
                event.setCanceled(true);
                return;
            }
        }
        // This is checked separately from the victim side, so a hit between two residents is
        // tested from both of their points of view.
        if (attacker instanceof PlotVillagerEntity mine) {
            if (ResidentRaidGoals.isOwnSide(mine, victim)) {
                event.setCanceled(true);
            }
        }
    }
}
