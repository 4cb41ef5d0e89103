package com.renrito.exfilcraft.friend;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.FriendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mutual, persistent friendship graph, plus the short-lived outgoing
 * invites that lead to it. Persisted via {@link FriendData} so friendships
 * survive restarts; a friendship is gone the moment it's severed, by either
 * side.
 */
public final class FriendManager {

    private FriendManager() {}

    /** A friend's build access, independent for each side of the relationship. */
    public record Access(boolean onlineSurvival, boolean offlineSurvival) {

        public boolean survivalWhen(boolean ownerOnline) {
            return ownerOnline ? onlineSurvival : offlineSurvival;
        }
    }

    /**
     * Kept symmetric: addFriendship and removeFriendship always update both sides, because
     * areFriends only looks in a's set. Keys are not removed when a set empties.
     */
    private static final Map<UUID, Set<UUID>> FRIENDS = new HashMap<>();

    /** Each player's own default build access, used when no per-friend override is set. */
    private static final Map<UUID, Boolean> DEFAULT_SURVIVAL = new HashMap<>();

    /** Per-(owner, friend) build access overrides, tracked independently on each side. */
    private static final Map<UUID, Map<UUID, Access>> OVERRIDES = new HashMap<>();

    /** uuid -> last display name recorded for them. */
    private static final Map<UUID, String> NAMES = new HashMap<>();

    /** Pending friend invites. */
    private static final List<FriendRequest> REQUESTS = new ArrayList<>();

    private static MinecraftServer server;

    /**
     * Clears everything before reading, so state from an earlier server in the same process never
     * carries over. Invites are not saved and are dropped here.
     */
    public static void load(MinecraftServer srv) {
        server = srv;
        FRIENDS.clear();
        DEFAULT_SURVIVAL.clear();
        OVERRIDES.clear();
        NAMES.clear();
        REQUESTS.clear();
        FriendData data = FriendData.get(srv);
        for (FriendData.OwnerRec rec : data.entries()) {
            FRIENDS.put(rec.owner(), new HashSet<>(rec.friends()));
            DEFAULT_SURVIVAL.put(rec.owner(), rec.defaultSurvival());
            if (!rec.overrides().isEmpty()) {
                Map<UUID, Access> m = new HashMap<>();
                for (FriendData.Override o : rec.overrides()) {
                    m.put(o.friend(), new Access(o.onlineSurvival(), o.offlineSurvival()));
                }
                OVERRIDES.put(rec.owner(), m);
            }
        }
        for (FriendData.NameEntry n : data.names()) NAMES.put(n.uuid(), n.name());
    }

    private static void persist() {
        // Before load has run there is nowhere to save, so changes stay in memory only.
        if (server == null) return;
        // Every player we hold any state on, so a player with overrides but no
        // friends yet still gets their record written.
        Set<UUID> owners = new HashSet<>();
        owners.addAll(FRIENDS.keySet());
        owners.addAll(DEFAULT_SURVIVAL.keySet());
        owners.addAll(OVERRIDES.keySet());

        List<FriendData.OwnerRec> out = new ArrayList<>();
        boolean cfgDefault = ExfilCraftConfig.FRIEND_DEFAULT_SURVIVAL.get();
        for (UUID owner : owners) {
            Set<UUID> f = FRIENDS.getOrDefault(owner, Set.of());
            boolean def = DEFAULT_SURVIVAL.getOrDefault(owner, cfgDefault);
            List<FriendData.Override> ovs = new ArrayList<>();
            Map<UUID, Access> m = OVERRIDES.get(owner);
            if (m != null) {
                for (var e : m.entrySet()) {
                    ovs.add(new FriendData.Override(e.getKey(),
                            e.getValue().onlineSurvival(), e.getValue().offlineSurvival()));
                }
            }
            // Skip players who still look like the bare default — keeps the
            // saved data from accumulating empty records.
            if (f.isEmpty() && ovs.isEmpty() && def == cfgDefault) continue;
            out.add(new FriendData.OwnerRec(owner, new ArrayList<>(f), def, ovs));
        }
        // Save the display-name cache too, so friends show up by name offline.
        // Scoped to players in the friendship graph — only they can ever show
        // up in a friends list.
        Set<UUID> graphMembers = new HashSet<>(owners);
        for (Set<UUID> fs : FRIENDS.values()) graphMembers.addAll(fs);
        List<FriendData.NameEntry> nameOut = new ArrayList<>();
        for (UUID u : graphMembers) {
            String n = NAMES.get(u);
            if (n != null) nameOut.add(new FriendData.NameEntry(u, n));
        }
        // Each call writes the full snapshot of records and names.
        FriendData.get(server).save(out, nameOut);
    }

    // --- friendship graph ----------------------------------------------------

    public static boolean areFriends(UUID a, UUID b) {
        Set<UUID> f = FRIENDS.get(a);
        return f != null && f.contains(b);
    }

    public static Set<UUID> friendsOf(UUID uuid) {
        Set<UUID> f = FRIENDS.get(uuid);
        // Returns a copy, so callers can't change the graph through it.
        return f == null ? Set.of() : new HashSet<>(f);
    }

    public static void addFriendship(UUID a, UUID b) {
        // Self-friendship is ignored, and nothing is saved.
        if (a.equals(b)) return;
        FRIENDS.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        FRIENDS.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        persist();
    }

    public static void removeFriendship(UUID a, UUID b) {
        Set<UUID> fa = FRIENDS.get(a);
        if (fa != null) fa.remove(b);
        Set<UUID> fb = FRIENDS.get(b);
        if (fb != null) fb.remove(a);
        // Irrelevant by the time they're not friends, but cheap and avoids
        // stale state lingering for a re-friend later.
        Map<UUID, Access> ma = OVERRIDES.get(a);
        // Overrides are cleared on both sides, so friending again starts from each owner's default
        // access.
        if (ma != null) ma.remove(b);
        Map<UUID, Access> mb = OVERRIDES.get(b);
        if (mb != null) mb.remove(a);
        persist();
        // Checked in both directions so neither side is left standing on the
        // other's plot.
        evictIfVisiting(a, b);
        evictIfVisiting(b, a);
    }

    /**
     * Teleports {@code guest} back to their own plot if they're currently in
     * {@code owner}'s home dimension, aren't in creative or spectator, and may
     * no longer visit that plot.
     */
    private static void evictIfVisiting(UUID owner, UUID guest) {
        if (server == null) return;
        ServerPlayer p = server.getPlayerList().getPlayer(guest);
        if (p == null || p.isCreative() || p.isSpectator()) return;
        if (!(p.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (!com.renrito.exfilcraft.registry.ModDimensions.isHomeLevel(level.dimension())) return;
        UUID visited = com.renrito.exfilcraft.registry.ModDimensions.homeOwner(level.dimension());
        if (!owner.equals(visited)) return;
        // If the plot is still open to the guest by some other rule, they stay where they are.
        if (com.renrito.exfilcraft.squad.SquadHome.mayVisitPlot(owner, guest)) return;

        com.renrito.exfilcraft.squad.SquadHome.teleportToHome(p, guest);
        com.renrito.exfilcraft.squad.SquadHome.refreshGameMode(p);
        p.sendSystemMessage(net.minecraft.network.chat.Component
                .literal("You and " + nameOf(owner)
                        + " are no longer friends, so you were sent back to your own plot."), false);
    }

    // --- build access --------------------------------------------------------

    public static boolean defaultSurvival(UUID owner) {
        Boolean v = DEFAULT_SURVIVAL.get(owner);
        // The config is read on every call, so players without a stored default follow it as it
        // changes.
        return v != null ? v : ExfilCraftConfig.FRIEND_DEFAULT_SURVIVAL.get();
    }

    /** The access {@code friend} currently has on {@code owner}'s plots. */
    public static Access accessFor(UUID owner, UUID friend) {
        Map<UUID, Access> m = OVERRIDES.get(owner);
        Access a = m == null ? null : m.get(friend);
        if (a != null) return a;
        boolean def = defaultSurvival(owner);
        // Without an override both flags equal the owner's default, so the result is either build
        // anytime or visit only, never online only.
        return new Access(def, def);
    }

    /**
     * Whether {@code friend} is allowed to build on {@code owner}'s plot right
     * now, based on whether {@code owner} is online at that moment.
     * False entirely if they aren't friends at all.
     */
    public static boolean canBuild(UUID owner, UUID friend, boolean ownerOnline) {
        // The friendship check comes first, so an override still stored for someone who is no
        // longer a friend never grants building.
        if (!areFriends(owner, friend)) return false;
        return accessFor(owner, friend).survivalWhen(ownerOnline);
    }

    private static void setOverride(UUID owner, UUID friend, Access a) {
        OVERRIDES.computeIfAbsent(owner, k -> new HashMap<>()).put(friend, a);
        persist();
    }

    public static void toggleOnline(UUID owner, UUID friend) {
        // Writes an override built from the current effective access. From then on this friend no
        // longer follows changes to the owner's default.
        Access cur = accessFor(owner, friend);
        setOverride(owner, friend, new Access(!cur.onlineSurvival(), cur.offlineSurvival()));
    }

    public static void toggleOffline(UUID owner, UUID friend) {
        Access cur = accessFor(owner, friend);
        setOverride(owner, friend, new Access(cur.onlineSurvival(), !cur.offlineSurvival()));
    }

    /**
     * Three-position cycle: visit only (neither) -> build when I'm online
     * (online only) -> build anytime (both) -> back to visit only. The odd
     * "offline only" combination (reachable only via the raw per-flag toggles
     * above) is treated like build anytime and goes back to visit only.
     */
    public static void cycleBuildAccess(UUID owner, UUID friend) {
        Access cur = accessFor(owner, friend);
        Access next;
        // Worked example of the cycle: (false,false) becomes (true,false), (true,false) becomes
        // (true,true), and both (true,true) and (false,true) become (false,false).
        if (!cur.onlineSurvival() && !cur.offlineSurvival()) {
            next = new Access(true, false); // visit only -> build when I'm online
        } else if (cur.onlineSurvival() && !cur.offlineSurvival()) {
            next = new Access(true, true); // build when I'm online -> build anytime
        } else {
            next = new Access(false, false); // build anytime (or the odd
                                             // offline-only combo) -> visit only
        }
        setOverride(owner, friend, next);
    }

    /**
     * (false,true) falls through to "Visit only" as well.
     */
    public static String buildAccessLabel(Access a) {
        if (a.onlineSurvival() && a.offlineSurvival()) return "Build anytime";
        if (a.onlineSurvival()) return "Build when I'm online";
        return "Visit only";
    }

    /** A longer description, suitable for a tooltip's second line. */
    public static String buildAccessDetail(Access a) {
        if (a.onlineSurvival() && a.offlineSurvival()) {
            return "they can build, break and manage your residents whether you're online or not";
        }
        if (a.onlineSurvival()) {
            return "they can build, break and manage your residents while you're logged in, and go back to looking around once you log off";
        }
        return "they can walk around and look, but not place or break blocks, or handle your residents";
    }

    /** The three positions {@link #cycleBuildAccess} moves through, in order. */
    public static List<Access> buildAccessCycle() {
        // Must stay in the same order as the transitions in cycleBuildAccess.
        return List.of(
                new Access(false, false),  // visit only
                new Access(true, false),   // build when I'm online
                new Access(true, true));   // build anytime
    }

    // --- invites -------------------------------------------------------------

    public static void putRequest(FriendRequest req) {
        // Replace any older invite between the same pair instead of letting
        // duplicates stack.
        REQUESTS.removeIf(r -> r.requester().equals(req.requester()) && r.target().equals(req.target()));
        REQUESTS.add(req);
    }

    public static boolean hasRequest(UUID target, UUID requester) {
        for (FriendRequest r : REQUESTS) {
            if (r.target().equals(target) && r.requester().equals(requester)) return true;
        }
        return false;
    }

    /**
     * At most one match exists, because putRequest keeps one invite per pair. Note the argument
     * order: target first. Returns null when there is none.
     */
    public static FriendRequest takeRequest(UUID target, UUID requester) {
        Iterator<FriendRequest> it = REQUESTS.iterator();
        while (it.hasNext()) {
            FriendRequest r = it.next();
            if (r.target().equals(target) && r.requester().equals(requester)) {
                it.remove();
                return r;
            }
        }
        return null;
    }

    /** Drops any invites involving this player. */
    public static void dropRequestsInvolving(UUID uuid) {
        REQUESTS.removeIf(r -> r.requester().equals(uuid) || r.target().equals(uuid));
    }

    /** Expires invites that have sat unanswered past their timeout. */
    public static void tick(MinecraftServer srv) {
        if (REQUESTS.isEmpty()) return;
        // Expiry is measured against the overworld game time, so expiryTick must come from the
        // same clock.
        long now = srv.overworld().getGameTime();
        Iterator<FriendRequest> it = REQUESTS.iterator();
        while (it.hasNext()) {
            FriendRequest r = it.next();
            // An invite expires on its exact expiry tick, not one tick later.
            if (now >= r.expiryTick()) {
                it.remove();
                ServerPlayer req = srv.getPlayerList().getPlayer(r.requester());
                if (req != null) req.sendSystemMessage(Component.literal("Your friend request expired."), false);
                // Refresh both sides' open shop screens.
                com.renrito.exfilcraft.network.ServerPayloadHandlers.refreshOpenShop(req);
                com.renrito.exfilcraft.network.ServerPayloadHandlers.refreshOpenShop(
                        srv.getPlayerList().getPlayer(r.target()));
            }
        }
    }

    // --- name lookup ---------------------------------------------------------

    public static List<UUID> friendListSorted(UUID uuid) {
        List<UUID> out = new ArrayList<>(friendsOf(uuid));
        // Case-insensitive by display name; friends without a recorded name sort by their UUID
        // prefix.
        out.sort((a, b) -> nameOf(a).compareToIgnoreCase(nameOf(b)));
        return out;
    }

    public static void recordName(UUID uuid, String name) {
        if (uuid == null || name == null || name.isEmpty()) return;
        // put returns the previous name, so a save only happens when the name actually changes.
        if (!name.equals(NAMES.put(uuid, name))) {
            // Only persist changes that involve a player actually in the
            // friendship graph - see persist().
            if (isGraphMember(uuid)) persist();
        }
    }

    private static boolean isGraphMember(UUID uuid) {
        // A key with an empty set is left behind by removals and doesn't count.
        if (FRIENDS.containsKey(uuid) && !FRIENDS.get(uuid).isEmpty()) return true;
        for (Set<UUID> fs : FRIENDS.values()) {
            if (fs.contains(uuid)) return true;
        }
        return false;
    }

    public static String nameOf(UUID uuid) {
        String n = NAMES.get(uuid);
        // With no recorded name, the first 8 characters of the UUID string are shown, which is its
        // first hex group.
        return n != null ? n : uuid.toString().substring(0, 8);
    }

    public static UUID resolveFriendByName(UUID me, String name) {
        for (UUID f : friendsOf(me)) {
            // Matching ignores case, and the first match wins. Iteration order comes from a
            // HashSet, so it is unspecified if two names differ only by case.
            if (nameOf(f).equalsIgnoreCase(name)) return f;
        }
        return null;
    }
}
