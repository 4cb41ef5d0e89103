package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.ArchevokerEntity;
import com.renrito.exfilcraft.entity.BonecallerEntity;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Stops boss friendly fire:
 *
 *  - an Archevoker and its illusions (same illusion root) can't damage each other
 *  - a Bonecaller can't damage undead mobs
 *
 * Only damage whose causing entity is a living entity other than the victim
 * is checked.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BossFriendlyFireHandler {

    private BossFriendlyFireHandler() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Damage without a living causing entity, and self-inflicted damage, pass unchecked.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == victim) return;

        // Archevokers sharing the same illusion root don't hurt each other.
        if (victim instanceof ArchevokerEntity hurt && attacker instanceof ArchevokerEntity dealt
                && hurt.illusionRoot() == dealt.illusionRoot()) {
            // Cancelling the incoming event stops the hit before any damage is applied.
            event.setCanceled(true);
            return;
        }

        // A Bonecaller leaves undead mobs alone.
        if (attacker instanceof BonecallerEntity
                && victim.is(EntityTypeTags.UNDEAD)) {
            // Only the victim's undead tag is checked; a Bonecaller's damage to anything else goes
            // through.
            event.setCanceled(true);
        }
    }
}
