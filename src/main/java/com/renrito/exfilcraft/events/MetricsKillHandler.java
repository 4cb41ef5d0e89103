package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.entity.ArbiterEntity;
import com.renrito.exfilcraft.entity.ArchevokerEntity;
import com.renrito.exfilcraft.entity.KillCredit;
import com.renrito.exfilcraft.entity.MimicEntity;
import com.renrito.exfilcraft.raid.AngryGolem;
import com.renrito.exfilcraft.raid.BunkerGuardians;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Tallies kills into {@link PlayerMetricsData}: player kills, enraged golem kills and hostile mob
 * kills by registry id, plus the kill achievements. Bosses are left to {@link BossKills}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class MetricsKillHandler {

    private MetricsKillHandler() {}

    /**
     * Records which players damaged a non-player in a raid level, so a kill can credit everyone
     * who hit it, not only the last hitter.
     */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Nothing is recorded outside raid levels, so kills there are credited by the killer
        // alone.
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Damage to players isn't tracked here.
        if (event.getEntity() instanceof ServerPlayer) return;
        var player = KillCredit.playerFor(event.getSource());
        if (player == null) return;
        event.getEntity().getData(ModAttachments.BOSS_DAMAGERS.get())
                .add(player.getUUID());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        var dying = event.getEntity();
        var direct = KillCredit.playerFor(event.getSource());
        // Bosses are credited through BossKills instead.
        if (BossKills.isBoss(dying)) {
            return;
        }
        // This covers one player killing another, and the kill is tallied only for the killer. A
        // player who dies by their own hand falls through and tallies nothing, since a player is
        // neither a golem nor an Enemy.
        if (dying instanceof ServerPlayer && direct != null && dying != direct) {
            ModAttachments.getMetrics(direct).addPlayerKill();
            return;
        }
        if (!(dying instanceof LivingEntity)) return;

        // A kill counts for every player credited with it, not only the last one to hit.
        for (ServerPlayer p : creditFor(dying, direct)) {
            PlayerMetricsData m = ModAttachments.getMetrics(p);
            // An enraged golem has its own tally, checked before the general Enemy tally.
            if (dying instanceof IronGolem g && AngryGolem.isAngry(g)) {
                m.addEnragedGolemKill();
                // "Seeing Red": fell an enraged golem.
                Achievements.grant(p, "exfiltration/seeing_red");
            } else if (dying instanceof Enemy) {
                // The tally key is the namespaced registry id, for example "minecraft:zombie".
                m.addMobKill(BuiltInRegistries.ENTITY_TYPE.getKey(dying.getType()).toString());
                grantKillAchievement(p, dying); // milestones for Mimic / Arbiter / Archevoker kills
            }
        }
    }

    /** Grants the kill achievements for the mod's special mobs, matched by entity class. */
    private static void grantKillAchievement(ServerPlayer p, Entity dying) {
        if (dying instanceof MimicEntity) {
            Achievements.grant(p, "exfiltration/not_a_chest");
        } else if (dying instanceof ArbiterEntity) {
            Achievements.grant(p, "exfiltration/the_arbiter");
        } else if (dying instanceof ArchevokerEntity) {
            Achievements.grant(p, "exfiltration/archevoker");
        }
    }

    /**
     * Who a death is credited to: every online player recorded as having damaged it, plus the
     * killer; for a bunker boss also those players' squadmates in the same level.
     */
    private static Set<ServerPlayer> creditFor(
            Entity dying, ServerPlayer killer) {
        MinecraftServer server = dying.level().getServer();
        // The LinkedHashSet keeps first-credited order and drops repeats, so a killer who also
        // dealt damage is credited once.
        Set<ServerPlayer> out = new LinkedHashSet<>();
        // With no server, no one can be resolved and nobody gets credit.
        if (server == null) return out;
        for (UUID id : dying.getData(
                ModAttachments.BOSS_DAMAGERS.get())) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Damagers who are offline at the moment of death get no credit.
            if (p != null) out.add(p);
        }
        if (killer != null) out.add(killer);
        if (!BunkerGuardians.isBunkerBoss(dying)) return out;

        // This works on a copy so that out isn't modified while it is being iterated. Only direct
        // squadmates of credited players are added, not their squadmates in turn.
        Set<ServerPlayer> withSquads = new LinkedHashSet<>(out);
        for (ServerPlayer p : out) {
            for (UUID mate : SquadManager
                    .squadmatesOf(p.getUUID())) {
                // Only squadmates in the same level share the credit.
                ServerPlayer mp = server.getPlayerList().getPlayer(mate);
                // Levels are compared by identity, so a squadmate in any other level, including
                // another raid level, is left out.
                if (mp != null && mp.level() == dying.level()) withSquads.add(mp);
            }
        }
        return withSquads;
    }
}
