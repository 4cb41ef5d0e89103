package com.renrito.exfilcraft.rebirth;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Credits boss kills for the Rebirth ranking. A boss entity is tagged with its canonical boss id
 * ({@code markBoss}); on death the online players who dealt damage (tracked in the BOSS_DAMAGERS
 * attachment) are credited with a kill and their unlock advancement, so a boss fought as a squad
 * credits every member who hit it.
 */
public final class BossKills {
    /**
     * Boss identity lives only in this tag, so it is stored with the entity. bossId() reads back
     * whatever follows the prefix.
     */
    private static final String TAG_PREFIX = "exfilcraft_boss_";

    private BossKills() {}

    /** Tag a custom boss entity with its canonical id so its death can be credited. */
    public static void markBoss(LivingEntity boss, String bossId) {
        // An empty id would leave the bare prefix as a tag, which bossId() reads back as ""
        // (non-null), so isBoss() would be true for an unnamed boss.
        if (bossId == null || bossId.isEmpty()) return;
        boss.addTag(TAG_PREFIX + bossId);
    }

    /** The canonical boss id of a tagged entity, or null if it isn't a tagged boss. */
    public static String bossId(Entity e) {
        for (String tag : e.entityTags()) {
            // If an entity carries several prefixed tags, the first one in iteration order wins.
            if (tag.startsWith(TAG_PREFIX)) return tag.substring(TAG_PREFIX.length());
        }
        return null;
    }

    public static boolean isBoss(Entity e) {
        return bossId(e) != null;
    }

    /** Record that {@code player} damaged this boss. */
    public static void recordDamager(LivingEntity boss, ServerPlayer player) {
        boss.getData(ModAttachments.BOSS_DAMAGERS.get()).add(player.getUUID());
    }

    /** The unlock advancement for each boss. */
    private static String achievementFor(String bossId) {
        return switch (bossId) {
            case "mother" -> "exfiltration/the_mother";
            case "bonecaller" -> "exfiltration/silence_the_choir";
            case "sky_wither" -> "exfiltration/sky_burial";
            default -> null;
        };
    }

    /**
     * Credit a boss kill to every online participant: those who dealt damage, plus the finisher.
     * Bumps their boss-kill metric and grants the unlock advancement, if the boss has one.
     */
    public static void creditOnDeath(LivingEntity boss, String bossId, ServerPlayer killer) {
        MinecraftServer server = boss.level().getServer();
        // With no server (client side) nothing is credited.
        if (server == null) return;

        // The killer is added to this copy, not to the stored damager attachment. The set
        // collapses a killer who also dealt damage into one entry, so no one is credited twice.
        Set<UUID> participants = new LinkedHashSet<>(boss.getData(ModAttachments.BOSS_DAMAGERS.get()));
        if (killer != null) participants.add(killer.getUUID());

        // Looked up once per death. Bosses without an entry still bump the metric but grant no
        // advancement.
        String achievement = achievementFor(bossId);
        for (UUID id : participants) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Participants who are offline at the moment of death get nothing, and nothing here
            // retries them later.
            if (p == null) continue;
            ModAttachments.getMetrics(p).addBossKill(bossId);
            if (achievement != null) Achievements.grant(p, achievement);
        }
    }
}
