package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.SkyWitherGoal;
import com.renrito.exfilcraft.raid.SkyArena;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Glue between the Sky Wither fight and the game: gives an arena Wither the
 * {@link SkyWitherGoal} and hides its boss bar, forwards high-altitude player
 * ticks to the arena, clears the Wither's centre-head target, reports its death
 * to the arena, and lets players knock live Wither skulls back.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SkyWitherHandler {

    private SkyWitherHandler() {}

    /**
     * Each newly-joined Wither that belongs to an arena gets the
     * {@link SkyWitherGoal} and has its boss bar hidden.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Goals only run on the server. The client copy of the Wither gets no goal and keeps its
        // bar state.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof WitherBoss wither) || !SkyArena.isArenaWither(wither)) return;
        // Goal priority 1. Lower numbers are preferred by the goal selector.
        wither.goalSelector.addGoal(1, new SkyWitherGoal(wither));
        SkyArena.hideBossBar(wither);
    }

    /** Every 10 ticks, hands players at or above y=150 to the arena. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // One call per player every ten ticks, and only at y >= 150.0. Exactly 150.0 passes.
        if (player.tickCount % 10 != 0 || player.getY() < 150.0) return;
        if (player.level() instanceof ServerLevel level) SkyArena.onPlayerTick(level, player);
    }

    /** Each server tick, clears the arena Wither's centre-head target. */
    @SubscribeEvent
    public static void onTickPre(EntityTickEvent.Pre event) {
        // Runs every tick, before the Wither's own update, and only on the server.
        if (!(event.getEntity() instanceof WitherBoss wither) || wither.level().isClientSide()) return;
        // Other Withers keep their vanilla targeting untouched.
        if (!SkyArena.isArenaWither(wither)) return;
        // Head index 0 is the centre head; target id 0 means no target
        wither.setAlternativeTarget(0, 0);
    }

    /** Reports the death of an arena Wither to {@link SkyArena#onWitherSlain}. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // This check receives any dying living entity, not only Withers. The WitherBoss match
        // comes after it.
        if (!SkyArena.isArenaWither(event.getEntity())) return;
        if (event.getEntity().level() instanceof ServerLevel level
                && event.getEntity() instanceof WitherBoss wither) {
            SkyArena.onWitherSlain(level, wither);
        }
    }

    /**
     * Punching a live Wither skull deflects it along the player's aim and
     * makes the player its owner.
     */
    @SubscribeEvent
    public static void onPunchSkull(AttackEntityEvent event) {
        // Only skulls whose isDangerous() is true are knocked back. Other skulls take the normal
        // attack.
        if (!(event.getTarget() instanceof WitherSkull skull) || !skull.isDangerous()) return;
        // Deflection, ownership and sound are all decided on the server.
        if (skull.level() instanceof ServerLevel level) {
            skull.deflect(ProjectileDeflection.AIM_DEFLECT, event.getEntity(), null, true);
            // The owner is set after deflecting, so the skull's later hits count as the player's.
            skull.setOwner(event.getEntity());
            // With a null player, the sound reaches everyone nearby, including the puncher.
            level.playSound(null, skull.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0F, 1.2F);
        }
    }


    /**
     * A non-skull projectile hitting a live Wither skull deflects the skull
     * with the projectile's momentum, hands it to the projectile's owner, and
     * cancels the impact.
     */
    @SubscribeEvent
    public static void onProjectileHitSkull(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof WitherSkull skull) || !skull.isDangerous()) return;
        Projectile incoming = event.getProjectile();
        // Skull-on-skull hits are left alone. Without this, two live skulls would keep deflecting
        // each other.
        if (incoming instanceof WitherSkull) return;
        if (skull.level() instanceof ServerLevel level) {
            skull.deflect(ProjectileDeflection.MOMENTUM_DEFLECT, incoming, null, false);
            // The new owner is whatever the projectile reports, and that can be none.
            skull.setOwner(incoming.getOwner());
            level.playSound(null, skull.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0F, 1.4F);
            // The impact is cancelled only after a server-side deflection. On the client the
            // impact goes ahead.
            event.setCanceled(true);
        }
    }
}
