package com.renrito.exfilcraft.events;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Applies PvP trait damage modifications, on {@code LivingIncomingDamageEvent} and {@code LivingDamageEvent.Pre}.
 * <ul>
 *   <li><b>Outgoing</b> (target is a {@link Player}): the attacker's ranged bonus applies when the direct entity is a
 *       {@link Projectile}, otherwise the melee bonus; it multiplies the incoming amount.</li>
 *   <li><b>Incoming</b> (the victim is attacked by a player): the victim's PvP resist reduces {@code newDamage}.</li>
 * </ul>
 * Self-damage is skipped.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PvpTraitDamageHandler {

    private PvpTraitDamageHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (victim.level().isClientSide()) return;
        // Resolve the trait holder behind the damage source.
        Entity source = event.getSource().getEntity();
        LivingEntity attacker = WeaponWielder.traitHolder(source);
        if (attacker == null || attacker == victim) return;
        // Knockback-free split: any projectile as the direct entity selects the ranged bonus, even
        // if the attacker also holds a melee weapon. A bonus of 0.25 turns 8 damage into 10.
        double bonus = event.getSource().getDirectEntity() instanceof Projectile
                ? TraitAttributeHandler.pvpRangedBonus(attacker.getUUID())
                : TraitAttributeHandler.pvpMeleeBonus(attacker.getUUID());
        // A zero or negative bonus leaves the amount untouched, so this path can only raise
        // damage.
        if (bonus <= 0.0) return;
        event.setAmount((float) (event.getAmount() * (1.0 + bonus)));
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        // Only a player attacker counts here, while the victim may be any living entity. Mobs'
        // attacks never get the resist.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker == victim) return;
        double resist = TraitAttributeHandler.pvpResist(victim.getUUID());
        if (resist <= 0.0) return;
        // A resist of 0.3 turns 10 damage into 7.
        event.setNewDamage((float) (event.getNewDamage() * (1.0 - resist)));
    }
}
