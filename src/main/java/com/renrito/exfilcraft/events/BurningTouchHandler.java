package com.renrito.exfilcraft.events;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * A burning zombie or skeleton sets the player alight with a melee hit. If the
 * mob isn't on fire, nothing happens.
 * <p>
 * Damage still flows (this never cancels the hit); the burn is on top of it.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BurningTouchHandler {

    /** Seconds the player is left burning after a flaming melee blow. */
    private static final float IGNITE_SECONDS = 4.0f;

    private BurningTouchHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only a player victim is ignited; other entities hit by a burning mob are left alone.
        if (!(event.getEntity() instanceof Player victim)) return;
        // Server-side only — igniting is a server state change.
        if (victim.level().isClientSide()) return;

        DamageSource src = event.getSource();
        Entity attacker = src.getEntity();
        // Damage with no causing entity, such as a fall or lava, has no attacker to check.
        if (attacker == null) return;
        // Must be a melee blow: the mob is the cause AND the struck entity;
        // a projectile it threw shares the attacker reference but is a
        // DIFFERENT direct entity.
        if (src.getDirectEntity() != attacker) return;
        // Zombies and skeletons only — and only when the mob is actually burning.
        if (!(attacker instanceof Zombie) && !(attacker instanceof AbstractSkeleton)) return;
        if (!attacker.isOnFire()) return;

        // Applied whatever the damage amount; only the attacker's type, reach and fire state
        // decide.
        victim.igniteForSeconds(IGNITE_SECONDS);
    }
}
