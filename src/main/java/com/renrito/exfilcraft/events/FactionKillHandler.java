package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.KillCredit;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.faction.FactionSeasonObjective;
import com.renrito.exfilcraft.faction.FactionSeasonProgress;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Every kill builds your faction: a player of another faction killed in a raid is worth
 * points scaled by their level; hostile mobs a point each. The killer is resolved via
 * {@link KillCredit#playerFor}. Also tallies raid-round kill stats.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class FactionKillHandler {

    private static final int PLAYER_KILL_BASE = 100;
    private static final int PLAYER_KILL_PER_LEVEL = 10;
    private static final int HOSTILE_KILL_POINTS = 1;

    private FactionKillHandler() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        ServerPlayer killer = KillCredit.playerFor(event.getSource());
        if (killer == null) return;

        Faction killerFaction = Faction.byId(ModAttachments.get(killer).faction);

        if (event.getEntity() instanceof ServerPlayer victim) {
            // Dying to yourself earns nothing and is not counted in the round stats.
            if (victim == killer) return; // no self-credit
            // Only PvP in a raid world counts, and only against another faction earns points.
            if (!ModDimensions.isRaidLevel(level.dimension())) return;
            // The kill is counted before the faction checks, so kills by factionless players and
            // same-faction kills still show in round stats but score no points.
            RaidRoundManager.addKillCount(killer, victim.getGameProfile().name());
            if (killerFaction == null) return; // players without a faction score nothing
            Faction victimFaction = Faction.byId(ModAttachments.get(victim).faction);
            if (victimFaction == null || victimFaction == killerFaction) return;

            // For example, a level-7 victim is worth 100 + 10*7 = 170. A negative level counts as
            // 0, giving 100.
            int award = PLAYER_KILL_BASE + PLAYER_KILL_PER_LEVEL * Math.max(0, victim.experienceLevel);
            FactionPoints.add(server, killerFaction, award, killer, "kills");
            // record the kill in the raid round
            RaidRoundManager.addKill(killer, victim.getGameProfile().name(), award);
            // Banners are refreshed only after player kills, not after hostile-mob kills.
            FactionLeaderBanners.update(server);
            killer.sendSystemMessage(Component.literal("+" + award + " to " + killerFaction.displayName()
                    + " for defeating " + victim.getGameProfile().name()), true);
        } else if (event.getEntity() instanceof Enemy) {
            String name = event.getEntity().getType().getDescription().getString();
            RaidRoundManager.addKillCount(killer, name);
            if (killerFaction == null) return;
            FactionPoints.add(server, killerFaction, HOSTILE_KILL_POINTS, killer, "kills");
            RaidRoundManager.addKill(killer, name, HOSTILE_KILL_POINTS);
            // seasonal objective: illager and ravager kills in a raid world count
            if (isPillagerKin(event.getEntity())
                    && ModDimensions.isRaidLevel(level.dimension())) {
                FactionSeasonProgress.add(server, killerFaction,
                        FactionSeasonObjective.PILLAGERS, 1);
            }
        }
    }

    /** Illagers and ravagers. */
    private static boolean isPillagerKin(LivingEntity e) {
        return e instanceof AbstractIllager
                || e instanceof Ravager;
    }

}
