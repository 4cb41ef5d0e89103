package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.block.VillageRewardChestBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.phys.AABB;

/**
 * Zone event on the Overworld raid: a vanilla Raid is started near a village. Defended → reward
 * chest by the nearest bell + quest/metrics/achievement/faction credit for nearby players; the
 * village falls (raid lost) → {@link #onVillageFell}, currently a no-op hook.
 *
 * Built on vanilla's Raid system (no custom spawner). Started randomly when armed, when a
 * player's quest wants it, or forced via {@link #forceTrigger}. One instance at a time.
 */
public final class VillageDefense {
    /**
     * The same id gates the quest trigger in tick and the quest credit in awardWin.
     */
    private static final String ACTION = "defend_village";
    /** A player this close to an occupied village POI can trigger the event. */
    private static final int TRIGGER_RADIUS = 64;
    /**
     * This is a squared distance, because getNearbyRaid compares it against distSqr.
     */
    private static final int RESOLVE_DIST_SQR = 96 * 96; // 96 blocks around the village center
    private static final int REWARD_RADIUS = 64;
    private static final int REWARD_FACTION_POINTS = 25;

    private VillageDefense() {}

    private static boolean enabledOn(RaidMap map) {
        return map != null && map.overworldContent() && ExfilCraftConfig.VILLAGE_DEFENSE_ENABLED.get();
    }

    /** Per-tick: resolve the active raid, or (if none) maybe start one for nearby players. */
    public static void tick(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (!enabledOn(map)) return;

        // A non-empty list means an event is running. Only the first site is resolved, and no new
        // event starts until it clears.
        if (!data.villageSites().isEmpty()) {
            resolve(raid, data, data.villageSites().get(0));
            return; // one zone-event at a time — don't start another
        }

        // The random trigger fires at most once per raid. A player whose quest wants the action
        // can still start one after it has fired.
        boolean randomEligible = data.villageRaidArmed() && !data.villageRaidFired();
        for (ServerPlayer p : raid.players()) {
            if (p.isSpectator()) continue;
            boolean questWants = QuestManager.wantsRaidAction(p, ACTION);
            if (!randomEligible && !questWants) continue;
            BlockPos village = nearestVillage(raid, p.blockPosition(), TRIGGER_RADIUS);
            if (village == null) continue;
            // If trigger fails for this player's village, the loop goes on to the next player.
            if (trigger(raid, data, p, village)) return; // one village event per tick
        }
    }

    /** Force-start the raid at the village nearest the player, return feedback. */
    public static Component forceTrigger(ServerLevel raid, ServerPlayer by) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (!enabledOn(map)) {
            return Component.literal("Not the Overworld raid, or Village Defense is disabled in config.");
        }
        RaidData data = RaidData.get(raid);
        if (!data.villageSites().isEmpty()) {
            return Component.literal("A village raid is already active here — only one runs at a time.");
        }
        // The radius is wider than TRIGGER_RADIUS, so the command works from further out than the
        // automatic trigger.
        BlockPos village = nearestVillage(raid, by.blockPosition(), 128);
        if (village == null) return Component.literal("No village found within 128 blocks. Stand inside a village.");
        if (!trigger(raid, data, by, village)) {
            return Component.literal("Couldn't start a raid here (check the RAIDS gamerule / that this is a real village).");
        }
        return Component.literal("Village-under-attack event started near " + village.toShortString() + ".");
    }

    /** Start a vanilla Raid here and record it as the active village site. */
    private static boolean trigger(ServerLevel raid, RaidData data, ServerPlayer by, BlockPos village) {
        // A null result means no vanilla raid could be made here. Nothing is recorded and nothing
        // is announced.
        Raid r = raid.getRaids().createOrExtendRaid(by, village);
        if (r == null) return false; // raids disabled / no raid possible here
        r.setRaidOmenLevel(1); // baseline omen level
        BlockPos center = r.getCenter();
        // The site is stored at the Raid's own center, not at the POI, so resolve searches around
        // the point the Raid uses. This replaces the whole list.
        data.setVillageSites(List.of(new VillageSite(center.getX(), center.getY(), center.getZ(), true, VillageSite.ONGOING)));
        broadcastAll(raid, Component.literal("A village is under attack! Defend it!"));
        ExfilCraft.LOGGER.info("Village-under-attack event started at {} (raid omen 1), triggered by {}.", center,
            by.getName().getString());
        return true;
    }

    private static void resolve(ServerLevel raid, RaidData data, VillageSite s) {
        BlockPos center = s.pos();
        // If no raid is found within 96 blocks of the center, for instance because it has already
        // been removed, the event is handled as a fall.
        Raid r = raid.getRaids().getNearbyRaid(center, RESOLVE_DIST_SQR);
        // Returning here keeps the site, so the next tick resolves again and still blocks new
        // events.
        if (r != null && !r.isVictory() && !r.isLoss()) return; // still fighting
        if (r != null && r.isVictory()) awardWin(raid, center);
        else onVillageFell(raid, center);
        data.setVillageSites(List.of());      // event over either way
        // This is set after a win, a loss, and quest or forced events alike.
        data.setVillageRaidFired(true);       // the random trigger doesn't fire again
    }

    /**
     * Village fell. Hook point for a fall consequence; for now it only logs and announces, and
     * the village stays as-is.
     */
    public static void onVillageFell(ServerLevel raid, BlockPos pos) {
        ExfilCraft.LOGGER.info("Village-under-attack event at {} FELL (raid lost) — fall-consequence hook is a no-op for now.", pos);
        broadcastAll(raid, Component.literal("The village has fallen."));
    }

    /** Defended: reward chest at the nearest bell + quest/metrics/achievement/faction credit for nearby players. */
    private static void awardWin(ServerLevel raid, BlockPos pos) {
        MinecraftServer server = raid.getServer();
        ExfilCraft.LOGGER.info("Village-under-attack event at {} DEFENDED — placing reward chest + crediting nearby players.", pos);
        placeRewardChest(raid, pos);
        // A one-block box grown by 64 on every side gives a 129-block cube, so the height
        // difference is limited too.
        for (ServerPlayer p : raid.getEntitiesOfClass(ServerPlayer.class,
            new AABB(pos).inflate(REWARD_RADIUS))) {
            QuestManager.raidAction(p, ACTION);
            ModAttachments.getMetrics(p).addVillageDefended();
            Achievements.grant(p, "exfiltration/home_guard"); // village-defense milestone
            RaidRoundManager.addActivity(p, "village", 1);
            var pdata = ModAttachments.get(p);
            Faction faction = Faction.byId(pdata.faction);
            // A player without a faction, or a missing server, still gets the other credit but no
            // faction points.
            if (faction != null && server != null) {
                FactionPoints.add(server, faction, REWARD_FACTION_POINTS, p, "village");
                FactionLeaderBanners.update(server); // push the new score to the banners
            }
            p.sendSystemMessage(
                Component.literal("The village is safe! Claim your reward from the chest by the bell."), true);
        }
    }

    private static void placeRewardChest(ServerLevel raid, BlockPos center) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Only a bell within 24 blocks of the raid center is used; otherwise the chest anchors on
        // the center itself.
        BlockPos bell = nearestBell(raid, center, 24);
        BlockPos anchor = bell != null ? bell : center;
        // Land the chest on the litter-aware surface of a column next to the bell
        // (see RaidManager.litterColumnSurface). Only fall back to bell+1 if no neighbour
        // column yields a spot.
        BlockPos spot = null;
        // The four side columns are tried before the diagonals, and the first column that yields a
        // surface wins.
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}}) {
            BlockPos s = RaidManager.litterColumnSurface(map, raid, anchor.getX() + d[0], anchor.getZ() + d[1]);
            if (s != null) {
                spot = s;
                break;
            }
        }
        // If no neighbour column gives a spot, the chest goes directly above the anchor.
        if (spot == null) spot = anchor.above();
        // Face along the horizontal bell -> spot offset, quantized to N/E/S/W.
        int dx = spot.getX() - anchor.getX();
        int dz = spot.getZ() - anchor.getZ();
        Direction face = Direction.NORTH;
        if (dx != 0 || dz != 0) {
            // A tie goes to the X axis, so a diagonal (1, 1) faces EAST. The bell+1 fallback has
            // dx = dz = 0 and faces NORTH.
            face = Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        }
        // Always the double chest (two blocks side-by-side).
        VillageRewardChestBlock.placeDouble(raid, spot, face);
        ExfilCraft.LOGGER.info("Village reward chest placed at {} (bell {}).", spot, bell);
    }

    private static BlockPos nearestBell(ServerLevel raid, BlockPos from, int radius) {
        // Occupancy.ANY, so a bell counts whether or not a villager has claimed it.
        return raid.getPoiManager()
            .findClosest(h -> h.is(PoiTypes.MEETING), from, radius, PoiManager.Occupancy.ANY)
            .orElse(null);
    }

    private static BlockPos nearestVillage(ServerLevel raid, BlockPos from, int radius) {
        // Only occupied village POIs count, so a village with no claimed POIs cannot be found. The
        // result is the nearest by squared distance.
        return raid.getPoiManager()
            .getInRange(h -> h.is(PoiTypeTags.VILLAGE), from, radius, PoiManager.Occupancy.IS_OCCUPIED)
            .map(PoiRecord::getPos)
            .min(Comparator.comparingDouble(p -> p.distSqr(from)))
            .orElse(null);
    }

    private static void broadcastAll(ServerLevel raid, Component msg) {
        for (ServerPlayer p : raid.players()) p.sendSystemMessage(msg);
    }
}
