package com.renrito.exfilcraft.wanted;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.WantedStatusData;
import com.renrito.exfilcraft.events.WantedEffectHandler;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * The Wanted economy: levels gained by raid kills, decaying over time, and
 * settled when someone takes the Wanted player's head.
 */
public final class WantedManager {

    private WantedManager() {}

    /**
     * This also serves as ticks per second in the minute and second conversions below. Changing it
     * changes those periods as well as the sweep rate.
     */
    private static final int SWEEP_TICKS = 20;

    /** How far the effect's duration may drift from the decay clock before it is reapplied. */
    private static final int EFFECT_DRIFT_TICKS = 60;

    public static boolean enabled() {
        return ExfilCraftConfig.WANTED_ENABLED.get();
    }

    /** The highest level a player can reach. */
    public static int maxLevel() {
        return ExfilCraftConfig.WANTED_MAX_LEVEL.get();
    }

    /** What a head carried by a level-{@code level} person pays. */
    public static int reward(int level) {
        // Negative levels pay nothing. Example: level 4 at 50 per level pays 200.
        return Math.max(0, level) * ExfilCraftConfig.WANTED_REWARD_PER_LEVEL.get();
    }

    public static int contractCost() {
        return ExfilCraftConfig.WANTED_CONTRACT_COST.get();
    }

    /** How many ticks a level survives, clamped so a bad config cannot stop the clock. */
    public static int decayPeriodTicks() {
        // Minutes times 60 times 20. Example: 30 minutes gives 36,000 ticks, and the clamp makes
        // the minimum 1,200.
        return Math.max(1, ExfilCraftConfig.WANTED_DECAY_MINUTES.get()) * 60 * SWEEP_TICKS;
    }

    /**
     * The tracking radius for a level, from the config for levels three to
     * five. {@code 0} below level three and for exact tracking.
     */
    public static int trackRadius(int level) {
        if (tracksExactly(level)) return 0;
        return switch (level) {
            case 3 -> ExfilCraftConfig.WANTED_TRACK_RADIUS_3.get();
            case 4 -> ExfilCraftConfig.WANTED_TRACK_RADIUS_4.get();
            // Levels 6 and up have already returned, so this default covers level 5 and levels
            // below 3.
            default -> level >= 5 ? ExfilCraftConfig.WANTED_TRACK_RADIUS_5.get() : 0;
        };
    }

    /** From level six on the trail is exact. */
    public static boolean tracksExactly(int level) {
        return level >= 6;
    }

    /** How often an exact trail may be re-stamped, in seconds. */
    public static int trackRefreshSeconds6() {
        return ExfilCraftConfig.WANTED_TRACK_REFRESH_SECONDS_6.get();
    }

    /**
     * How often a trail re-stamps, in ticks: seconds for exact tracking,
     * configured minutes otherwise.
     */
    public static int trackRefreshTicks(int level) {
        // Example: a 3-second refresh gives 60 ticks. The minimum is one second.
        if (tracksExactly(level)) return Math.max(1, trackRefreshSeconds6()) * SWEEP_TICKS;
        int minutes = switch (level) {
            case 3 -> ExfilCraftConfig.WANTED_TRACK_REFRESH_3.get();
            case 4 -> ExfilCraftConfig.WANTED_TRACK_REFRESH_4.get();
            default -> level >= 5 ? ExfilCraftConfig.WANTED_TRACK_REFRESH_5.get() : 0;
        };
        // Levels below 3 get 0 minutes here, which the clamp raises to 1200 ticks. Example: 2
        // minutes gives 2400 ticks.
        return Math.max(1, minutes) * 60 * SWEEP_TICKS;
    }

    // ------------------------------------------------------------------
    // level
    // ------------------------------------------------------------------

    public static int levelOf(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return 0;
        WantedData.Marked row = WantedData.get(server).marked(uuid);
        return row == null ? 0 : row.level();
    }

    public static int levelOf(ServerPlayer player) {
        return player == null ? 0 : levelOf(player.level().getServer(), player.getUUID());
    }

    /** Current credential serial for a player, or 0 without a server or uuid. */
    public static int currentSerial(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return 0;
        return WantedData.get(server).serialOf(uuid);
    }

    /** A contract binds only when it was sealed against the target's current serial. */
    public static boolean contractBinds(MinecraftServer server, WantedContract.Info info) {
        if (info == null) return false;
        int serial = currentSerial(server, info.target());
        // Serial 0 never binds. currentSerial also returns 0 when there is no server or uuid, so
        // those cases are rejected too.
        return info.serial() > 0 && info.serial() == serial;
    }

    /** Whether any Wanted player is in {@code level} right now. */
    public static boolean anyMarkedIn(ServerLevel level) {
        if (level == null || !enabled()) return false;
        MinecraftServer server = level.getServer();
        if (server == null) return false;
        for (WantedData.Marked m : WantedData.get(server).allMarked()) {
            if (m.level() <= 0) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(m.player());
            if (p != null && p.level() == level) return true;
        }
        return false;
    }

    public static String nameOf(MinecraftServer server, UUID uuid) {
        WantedData.Marked row = server == null ? null : WantedData.get(server).marked(uuid);
        String name = row == null ? "" : row.name();
        // Fallback order: stored row name, then the friend list name, then the first 8 characters
        // of the uuid.
        if (name == null || name.isEmpty()) name = FriendManager.nameOf(uuid);
        if (name == null || name.isEmpty()) name = uuid.toString().substring(0, 8);
        return name;
    }

    // ------------------------------------------------------------------
    // purchasable board
    // ------------------------------------------------------------------

    /**
     * Marked players {@code viewer} may buy a contract on, highest level first.
     * The viewer's own name and their friends are never listed.
     */
    public static List<WantedData.Marked> purchasableTargets(ServerPlayer viewer) {
        MinecraftServer server = viewer.level().getServer();
        List<WantedData.Marked> out = new ArrayList<>();
        if (server == null || !enabled()) return out;
        long now = System.currentTimeMillis();
        // The hours are multiplied as a long. Example: 24 hours gives 86,400,000 ms.
        long cutoff = ExfilCraftConfig.WANTED_DELIST_HOURS.get() * 3_600_000L;
        for (WantedData.Marked row : WantedData.get(server).allMarked()) {
            if (row.level() <= 0) continue;
            if (row.player().equals(viewer.getUUID())) continue;
            if (FriendManager.areFriends(viewer.getUUID(), row.player())) continue;
            // Offline players drop off once they have not been seen for the delist period.
            boolean online = server.getPlayerList().getPlayer(row.player()) != null;
            if (!online && now - row.lastSeenMs() > cutoff) continue;
            out.add(row);
        }
        // Highest level first, with ties ordered by name ignoring case.
        out.sort(Comparator.<WantedData.Marked>comparingInt(WantedData.Marked::level).reversed()
            .thenComparing(WantedData.Marked::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * The display name of the raid map a player is currently in, or empty if
     * they are offline or not in a raid.
     */
    public static String raidLocationOf(MinecraftServer server, UUID uuid) {
        ServerPlayer p = server == null ? null : server.getPlayerList().getPlayer(uuid);
        if (p == null) return "";
        if (!ModDimensions.isRaidLevel(p.level().dimension())) return "";
        // If the map lookup throws, this returns empty instead of passing the exception on.
        try {
            return RaidManager.mapForLevelPublic(p.level()).displayName();
        } catch (RuntimeException e) {
            return "";
        }
    }

    // ------------------------------------------------------------------
    // kills
    // ------------------------------------------------------------------

    /**
     * Applied when a raider kills another. This may raise {@code killer} from
     * nothing to marked in one kill. Returns the level for the victim's head,
     * or 0 if no head is owed.
     */
    public static int onRaidPlayerKill(ServerPlayer victim, ServerPlayer killer) {
        MinecraftServer server = victim.level().getServer();
        if (server == null || !enabled()) return 0;
        WantedData data = WantedData.get(server);

        // The raid map id for the log, falling back to the dimension path.
        String map = "";
        if (victim.level() instanceof ServerLevel sl) {
            try {
                map = RaidManager.mapForLevelPublic(sl).id();
            } catch (RuntimeException ignored) {
                // If the lookup throws, the log gets the dimension path. map stays "" when the
                // level is not a ServerLevel.
                map = sl.dimension().identifier().getPath();
            }
        }

        long now = System.currentTimeMillis();
        int victimLevel = levelOf(server, victim.getUUID());
        boolean friendKill = FriendManager.areFriends(victim.getUUID(), killer.getUUID());

        int headLevel = 0;
        // A head is owed only for a marked victim who is not the killer's friend. The victim is
        // cleared here, before the killer's level changes.
        if (!friendKill && victimLevel > 0) {
            headLevel = victimLevel;
            clear(server, victim.getUUID());
            victim.sendSystemMessage(Component.literal(
                "Your Wanted status is settled. " + killer.getGameProfile().name()
                    + " took your head."), false);
        }

        // Each victim raises the killer's level at most once.
        int killerLevel = levelOf(server, killer.getUUID());
        WantedData.Marked killerRow = data.marked(killer.getUUID());
        boolean repeatVictim = killerRow != null && killerRow.hasCounted(victim.getUUID());
        // Killing a marked victim never raises the killer, and friend kills neither raise the
        // killer nor settle the victim. At maxLevel the victim is still counted.
        if (!friendKill && victimLevel <= 0 && !repeatVictim) {
            killerLevel = Math.min(maxLevel(), killerLevel + 1);
            setLevel(server, killer.getUUID(), killer.getGameProfile().name(), killerLevel);
            // This re-reads the row setLevel just wrote, because killerRow is either null or from
            // before the update. The row exists even when the level clamps to 0.
            data.put(data.marked(killer.getUUID()).counting(victim.getUUID()));
            killer.sendSystemMessage(Component.literal("You are Wanted, level "
                + killerLevel + ". Other raiders can be paid for your head."), false);
        } else if (!friendKill && victimLevel <= 0) {
            killer.sendSystemMessage(Component.literal("You have already taken "
                + victim.getGameProfile().name() + " while Wanted, so this one does not "
                + "raise you. Only a new name will."), false);
        }

        // Every kill is logged, including friend kills and repeat victims. killerLevel here is the
        // value after any raise.
        data.logKill(new WantedData.KillRow(now,
            killer.getUUID(), killer.getGameProfile().name(),
            victim.getUUID(), victim.getGameProfile().name(),
            victimLevel, killerLevel, map, friendKill, headLevel > 0));
        return headLevel;
    }

    /**
     * Marks the raid a player is in as having seen a Wanted raider. Called
     * only from {@link #setLevel}.
     */
    private static void latchRaidPresence(MinecraftServer server, UUID uuid) {
        ServerPlayer p = server.getPlayerList().getPlayer(uuid);
        if (p == null || !(p.level() instanceof ServerLevel sl)) return;
        // Only raid levels have raid data to latch.
        if (!ModDimensions.isRaidLevel(sl.dimension())) return;
        RaidData.get(sl).setWantedRaiderSeen(true);
    }

    /** Sets a player's level, clamped to zero and {@link #maxLevel()}. */
    public static void setLevel(MinecraftServer server, UUID uuid, String name, int level) {
        WantedData data = WantedData.get(server);
        int clamped = Math.max(0, Math.min(maxLevel(), level));
        WantedData.Marked row = data.marked(uuid);
        // A fresh listing gets a new credential serial; a re-assignment keeps it.
        if (clamped > 0 && (row == null || row.level() <= 0)) data.nextSerial(uuid);
        // An offline player keeps their stored last-seen time, so setting their level does not
        // restart the delist clock. A new offline row starts from now.
        long seen = row != null ? row.lastSeenMs() : System.currentTimeMillis();
        if (server.getPlayerList().getPlayer(uuid) != null) seen = System.currentTimeMillis();
        // A null or empty name keeps the previously stored name.
        String keptName = name == null || name.isEmpty() ? (row == null ? "" : row.name()) : name;
        // Carry the counted victims over and restart the decay clock.
        data.put(new WantedData.Marked(uuid, keptName, clamped, 0, seen,
            row != null ? row.countedVictims() : List.of()));
        push(server, uuid, clamped);
        syncEffect(server, uuid, clamped, decayPeriodTicks());
        // A non-positive level is a clear, which must not latch.
        if (clamped > 0) latchRaidPresence(server, uuid);
    }

    public static void clear(MinecraftServer server, UUID uuid) {
        // Removing the row also drops the counted victims, so the same victims can raise this
        // player again later.
        WantedData.get(server).remove(uuid);
        push(server, uuid, 0);
        syncEffect(server, uuid, 0, 0);
    }

    // ------------------------------------------------------------------
    // trail
    // ------------------------------------------------------------------

    /** Note a sighting of a carried head. Nothing here notifies the Wanted player. */
    public static void recordHead(MinecraftServer server, UUID target, ServerLevel where,
                                  int x, int z, int capturedLevel, UUID carrier) {
        WantedData data = WantedData.get(server);
        String dim = where.dimension().identifier().toString();
        WantedData.HeadTrace held = data.headTrace(target);
        // Only write when something in the trace actually changed.
        if (held != null && held.x() == x && held.z() == z && held.level() == capturedLevel
            && dim.equals(held.dimension()) && held.carrier().equals(Optional.ofNullable(carrier))) {
            return;
        }
        data.putHeadTrace(new WantedData.HeadTrace(target, dim, x, z, capturedLevel,
            System.currentTimeMillis(), Optional.ofNullable(carrier)));
    }

    /** The level from the head trace if there is one, else the player's current level. */
    public static int trackingLevelOf(MinecraftServer server, UUID target) {
        WantedData.HeadTrace trace = headTrace(server, target);
        return trace != null ? trace.level() : levelOf(server, target);
    }

    public static WantedData.HeadTrace headTrace(MinecraftServer server, UUID target) {
        return WantedData.get(server).headTrace(target);
    }

    /** Record a claim and clear the target's head trace. */
    public static void logClaim(ServerPlayer claimant, UUID target, String targetName,
                                int capturedLevel, int reward) {
        MinecraftServer server = claimant.level().getServer();
        if (server == null) return;
        WantedData data = WantedData.get(server);
        data.logClaim(new WantedData.ClaimRow(System.currentTimeMillis(),
            claimant.getUUID(), claimant.getGameProfile().name(),
            target, targetName, capturedLevel, reward));
        data.clearHeadTrace(target);
    }

    // ------------------------------------------------------------------
    // lifecycle
    // ------------------------------------------------------------------

    public static void onLogin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        WantedData data = WantedData.get(server);
        WantedData.Marked row = data.marked(player.getUUID());
        if (row != null) data.put(row.seen(player.getGameProfile().name(), System.currentTimeMillis()));

        push(server, player.getUUID(), row == null ? 0 : row.level());
        // Reapply whatever is left of the decay clock.
        syncEffect(server, player.getUUID(), row == null ? 0 : row.level(),
            row == null ? 0 : decayPeriodTicks() - row.decayTicks());
    }

    public static void onLogout(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        WantedData data = WantedData.get(server);
        WantedData.Marked row = data.marked(player.getUUID());
        // This stamp starts the offline delist countdown used by purchasableTargets.
        if (row != null) data.put(row.seen(player.getGameProfile().name(), System.currentTimeMillis()));
    }

    public static void tick(MinecraftServer server) {
        if (!enabled()) return;
        if (server.getTickCount() % SWEEP_TICKS != 0) return;

        WantedData data = WantedData.get(server);
        int decayTicks = decayPeriodTicks();
        long now = System.currentTimeMillis();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            WantedData.Marked row = data.marked(player.getUUID());
            if (row == null) {
                // Not marked: make sure no stale status or effect remains.
                push(server, player.getUUID(), 0);
                syncEffect(server, player.getUUID(), 0, 0);
                continue;
            }
            // Decay only accrues here, and only online players are swept, so the clock stops while
            // a player is offline. Example: period 36000, stored 35990 and level 3 give accrued
            // 36010, which becomes level 2 with 10 left over.
            int accrued = row.decayTicks() + SWEEP_TICKS;
            int level = row.level();
            // The loop can drop several levels at once if the configured period has been shortened
            // below the stored accrual.
            while (level > 0 && accrued >= decayTicks) {
                accrued -= decayTicks;
                level -= 1;
            }
            if (level <= 0) accrued = 0;
            // Every sweep refreshes the stored name and last-seen time for online players.
            WantedData.Marked updated = new WantedData.Marked(player.getUUID(), player.getGameProfile().name(),
                level, accrued, now, row.countedVictims());
            data.put(updated);
            syncEffect(server, player.getUUID(), level, decayTicks - accrued);
            // The status push and the message happen only when the level actually changed this
            // sweep.
            if (level != row.level()) {
                push(server, player.getUUID(), level);
                player.sendSystemMessage(Component.literal(level <= 0
                    ? "Your Wanted status has run out. Nobody is being paid for your head any more."
                    : "Your Wanted level has dropped to " + level + "."), false);
            }
        }
    }

    private static void push(MinecraftServer server, UUID uuid, int level) {
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player == null) return;
        AttachmentType<WantedStatusData> type = ModAttachments.WANTED.get();
        // Unmarked players never get an attachment. Once one exists it is set to 0 rather than
        // removed.
        if (!player.hasData(type)) {
            // Only allocate an attachment for someone who is actually marked.
            if (level <= 0) return;
            player.setData(type, new WantedStatusData(level));
            return;
        }
        if (player.getData(type).level == level) return;
        player.setData(type, new WantedStatusData(level));
    }

    /** Keep the Wanted effect in step with the level and the remaining decay time. */
    private static void syncEffect(MinecraftServer server, UUID uuid, int level, int remainingTicks) {
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player == null) return;
        MobEffectInstance held = player.getEffect(ModEffects.WANTED);
        if (level <= 0) {
            if (held != null) {
                WantedEffectHandler.allowRemoval(() -> player.removeEffect(ModEffects.WANTED));
            }
            return;
        }
        // The extra sweep keeps the effect from running out before the next sweep renews it.
        // Example: 1200 ticks remaining gives a duration of 1220.
        int duration = Math.max(1, remainingTicks) + SWEEP_TICKS;
        // The amplifier is level minus one, so level 3 is amplifier 2. The effect and the target
        // both fall about 20 ticks per sweep, so they usually stay within the drift allowance and
        // the effect is not reapplied.
        if (held != null && held.getAmplifier() == level - 1
            && Math.abs(held.getDuration() - duration) <= EFFECT_DRIFT_TICKS) {
            return;
        }
        if (held != null) WantedEffectHandler.allowRemoval(() -> player.removeEffect(ModEffects.WANTED));
        player.addEffect(new MobEffectInstance(ModEffects.WANTED,
            duration, level - 1, false, false, true));
    }
}
