package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.AreaBlowWeapon;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Cleave: when an {@link AreaBlowWeapon}'s full swing lands on an entity, it
 * splashes a fraction of the wielder's attack damage onto the other entities
 * around the struck target.
 *
 * <p>Reading this as a post-damage event means the struck target is already
 * known; the splash is added around it.
 *
 * <p>The size scales off the wielder's attack damage, times the weapon's area
 * fraction plus any area-blow trait bonus.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class AreaBlowHandler {

    private AreaBlowHandler() {}

    /** Hard cap on the splash fraction of the wielder's attack damage. */
    private static final float MAX_AREA_FRACTION = 1.0F;

    /** Re-entrancy guard — hurting the splash targets must not re-trigger. */
    private static boolean busy = false;

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // The swing's charge, before the game resets it for the hit this event announces; every
        // full-swing check (cleave, echo, enderite yank) reads it through WeaponWielder.
        WeaponWielder.noteSwing(event.getEntity());
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        if (busy) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity rawWielder)) return;
        if (!(rawWielder.getMainHandItem().getItem() instanceof AreaBlowWeapon weapon)) return;
        // The weapon is read from the raw source's hand, but attack damage, swing, sparing and
        // kill credit use the resolved wielder.
        LivingEntity wielder = WeaponWielder.of(rawWielder);
        if (wielder == null) return;
        if (!(wielder.level() instanceof ServerLevel level)) return;
        // Cleave only rides on a full swing.
        if (!WeaponWielder.fullSwing(wielder)) return;

        LivingEntity struck = event.getEntity();
        // Base fraction from the weapon, plus whatever the area-blow trait adds.
        float fraction = Math.min(MAX_AREA_FRACTION,
                weapon.areaFraction()
                        + (float) TraitAttributeHandler.areaBlowBonus(wielder.getUUID()));
        // Base off the wielder's attack damage attribute, not the damage that
        // just landed — so a near-dead target can't dictate the splash size.
        float areaDamage = (float) wielder.getAttributeValue(Attributes.ATTACK_DAMAGE) * fraction;
        // Example: attack damage 8 and an area fraction of 0.5 plus a 0.25 bonus give 6 per
        // target. A sum over 1.0 is capped, so the splash never exceeds attack damage. Zero or
        // less ends here with no sound.
        if (areaDamage <= 0.0F) return;

        // Everything around the struck target, minus the wielder, the target
        // itself, and anyone the wielder spares.
        AABB box = struck.getBoundingBox().inflate(weapon.areaRadius(), 0.5, weapon.areaRadius());
        // The box grows by the weapon's radius sideways and only 0.5 up and down, around the
        // struck target, not the wielder.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != wielder && e != struck && e.isAlive() && !e.isSpectator()
                        && wielder.canAttack(e) && e.isAttackable()
                        && !WeaponWielder.spares(wielder, e));
        if (nearby.isEmpty()) return;

        // One attack source from the wielder, so kill credit goes to them.
        DamageSource source = WeaponWielder.attack(wielder);
        // The flag is static, so while it is set no cleave fires from any wielder. The finally
        // keeps an exception from leaving it stuck.
        busy = true;
        try {
            for (LivingEntity other : nearby) other.hurtServer(level, source, areaDamage);
        } finally {
            busy = false;
        }

        level.playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, WeaponWielder.soundSource(wielder),
                1.0F, 1.0F);
    }
}
