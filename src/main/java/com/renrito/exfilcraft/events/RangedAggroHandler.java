package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * When a player hurts an enemy mob in a raid level, the mob's follow range is temporarily
 * boosted to reach the player plus padding, and the mob targets the player. The boost is a
 * transient modifier that lasts {@link #AGGRO_TICKS} from the last hit; while it lasts, a mob
 * that lost its target re-targets its last attacker. On expiry the modifier is removed and a
 * target that is now out of range is dropped.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RangedAggroHandler {

    /** Window from the last hit, 3 seconds. On expiry the modifier is removed. */
    private static final int AGGRO_TICKS = 60;
    /** Blocks added past the shooter's distance, so a mob right at the edge still qualifies. */
    private static final double AIM_PADDING = 6.0;
    /** Cap on added range. */
    private static final double MAX_FOLLOW_RANGE_BOOST = 128.0;

    private RangedAggroHandler() {}

    /** The ADD_VALUE modifier we apply and later remove. */
    private static final Identifier AGGRO_MODIFIER = Identifier.fromNamespaceAndPath("exfilcraft", "ranged_aggro");

    /** mob UUID → game-time (absolute) at which the boost expires and its modifier is removed. */
    private static final Map<UUID, Long> EXPIRY = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!ModDimensions.isRaidLevel(event.getEntity().level().dimension())) return;
        // The target must be both a Mob and an Enemy; other entities never get the boost.
        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof Enemy)) return;

        // Any hit whose attacker is a player.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        // Every qualifying hit restarts the aggro window from zero.
        long expiresAt = mob.level().getGameTime() + AGGRO_TICKS;
        // put replaces any earlier expiry; a hit at tick 1000 expires at 1060, and another hit at
        // 1030 moves that to 1090.
        EXPIRY.put(mob.getUUID(), expiresAt);
        // The boost is recomputed from the distance at this hit and replaces the earlier one.
        applyBoost(mob, player);
        // Recording the player as last attacker lets the tick re-target it and lets removeBoost
        // recognise it.
        mob.setLastHurtByMob(player);
        mob.setTarget(player);
    }

    /**
     * Expires boosts whose window has passed, forgets mobs that are gone, and re-targets the
     * last attacker for mobs that lost their target while the window is still open.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (EXPIRY.isEmpty()) return;
        long gameTime;
        // ConcurrentHashMap's iterator supports remove and never throws for changes made during
        // iteration.
        Iterator<Map.Entry<UUID, Long>> it = EXPIRY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // A mob missing or dead in every level is forgotten without removing its modifier;
            // transient modifiers are not saved with the entity.
            Mob mob = findMob(event.getServer(), e.getKey());
            if (mob == null) {
                it.remove();
                continue;
            }
            gameTime = mob.level().getGameTime();
            // >= expires the boost on the exact tick it reaches the stored time.
            if (gameTime >= e.getValue()) {
                removeBoost(mob);
                it.remove();
                continue;
            }
            // Re-targeting needs no current target and a last attacker that is alive and in the
            // same level; otherwise the mob is left idle.
            if (mob.getTarget() == null && mob.getLastHurtByMob() != null
                    && mob.getLastHurtByMob().isAlive()
                    && mob.getLastHurtByMob().level() == mob.level()) {
                mob.setTarget(mob.getLastHurtByMob());
            }
        }
    }

    /**
     * The amount of this handler's modifier on the mob's follow range, or {@code 0} if the mob
     * has no follow-range attribute or no such modifier.
     */
    public static double boostAmount(Mob mob) {
        // Returns only this handler's modifier, not the total follow range.
        var follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow == null) return 0.0;
        var boost = follow.getModifier(AGGRO_MODIFIER);
        return boost == null ? 0.0 : boost.amount();
    }

    private static Mob findMob(MinecraftServer server, UUID id) {
        // Every level is scanned for each tracked mob on every tick, so the cost grows with
        // tracked mobs times levels.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof Mob mob && mob.isAlive()) {
                return mob;
            }
        }
        return null;
    }

    /**
     * Extends follow range to reach the shooter: the distance to the shooter plus padding,
     * minus the current follow range, capped at {@link #MAX_FOLLOW_RANGE_BOOST}. Any previous
     * boost is removed first. Nothing is added when the current range already suffices.
     */
    private static void applyBoost(Mob mob, ServerPlayer player) {
        // Mobs without a follow-range attribute get no boost but are still tracked in the expiry
        // map.
        var follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow == null) return;
        // Removing first keeps getValue below free of our own earlier boost, which would otherwise
        // be subtracted from the new one.
        follow.removeModifier(AGGRO_MODIFIER);
        double needed = mob.distanceTo(player) + AIM_PADDING;
        // Only extend, never shrink below the entity's current follow range.
        double boost = Math.min(MAX_FOLLOW_RANGE_BOOST, needed - follow.getValue());
        // The old modifier is already gone, so a closer repeat hit that needs no boost leaves the
        // mob at its base range.
        if (boost <= 0) return;
        follow.addOrUpdateTransientModifier(new AttributeModifier(
                AGGRO_MODIFIER, boost, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Removes the boost and, if the mob still targets its last attacker, drops that target
     * when it is beyond the restored follow range.
     */
    private static void removeBoost(Mob mob) {
        AttributeInstance follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow == null) return;
        follow.removeModifier(AGGRO_MODIFIER);
        LivingEntity target = mob.getTarget();
        if (target != null && target == mob.getLastHurtByMob()) {
            // The range is read after removal, so this is the mob's range without the boost.
            double real = follow.getValue();
            // The squared distance is compared with the squared range; a range of 16 drops targets
            // beyond 256 squared blocks.
            if (mob.distanceToSqr(target) > real * real) {
                // Only a target that is the last attacker is dropped; a target chosen otherwise is
                // kept.
                mob.setTarget(null);
            }
        }
    }
}
