package com.renrito.exfilcraft.events;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Clears neutral mobs' grudges.
 *
 * Death clear. When a player dies and the forgiveDeadPlayers game rule is on,
 * every NeutralMob in that level whose persisted anger targets the player stops
 * being angry. Other players' grudges are untouched.
 *
 * Reload clear. A NeutralMob that joins a level with a persisted anger target
 * whose anger time has run out (or was never set) forgets it.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class NeutralAngerHandler {

    private NeutralAngerHandler() {}

    /**
     * On a player's death, calm every mob in the level angry at that player,
     * when the forgiveDeadPlayers game rule allows it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!level.getGameRules().get(GameRules.FORGIVE_DEAD_PLAYERS)) return;

        // Every mob in the level angry at THIS player.
        List<? extends Mob> grudges = level.getEntities(
                EntityTypeTest.forClass(Mob.class),
                m -> m instanceof NeutralMob n && angryAt(n, player));
        for (Mob m : grudges) {
            ((NeutralMob) m).stopBeingAngry();
        }
    }

    /**
     * Reload sanitization: a neutral mob joining with a persisted anger target
     * keeps it only while its anger end time is still in the future.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof NeutralMob neutral)) return;

        // A mob with anger time but no persisted target is left as it is.
        EntityReference<LivingEntity> target = neutral.getPersistentAngerTarget();
        if (target == null) return; // No reloaded grudge, nothing to sanitize.

        long et = neutral.getPersistentAngerEndTime();
        // An end time of zero or less counts as never set. Example: end 1200 at game time 1000
        // leaves 200 and is kept; at 1200 it is cleared.
        if (et > 0 && et - level.getGameTime() > 0) return;
        neutral.stopBeingAngry();
    }

    /** Whether {@code neutral}'s persisted grudge targets {@code player}. */
    private static boolean angryAt(NeutralMob neutral, ServerPlayer player) {
        EntityReference<LivingEntity> ref = neutral.getPersistentAngerTarget();
        // A null reference means no grudge, so it never matches.
        return ref != null && ref.matches(player);
    }
}
