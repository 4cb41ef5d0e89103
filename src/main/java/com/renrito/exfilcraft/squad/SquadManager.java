package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.data.SquadData;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.network.SquadMatesPayload;
import com.renrito.exfilcraft.network.SquadResidentCountPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Runtime squad state. Solo players are not in {@link #SQUADS}/{@link
 * #MEMBER_TO_LEADER} — membership only exists for leaders and active members.
 * Squads are kept in memory only; {@link #load} clears them and the saved
 * {@link SquadData} on server start.
 */
public final class SquadManager {

    private SquadManager() {}

    /**
     * Keyed by the leader's UUID.
     */
    private static final Map<UUID, Squad> SQUADS = new HashMap<>();
    /**
     * Maps each member to their leader, and the leader to themself. Solo players have no entry.
     */
    private static final Map<UUID, UUID> MEMBER_TO_LEADER = new HashMap<>();
    private static final List<SquadRequest> REQUESTS = new ArrayList<>();
    private static MinecraftServer server;

    public static void load(MinecraftServer srv) {
        server = srv;
        // Both maps are cleared together so no member can point at a squad that no longer exists.
        SQUADS.clear();
        MEMBER_TO_LEADER.clear();
        // Squads do not persist across world reloads — clear the saved data so a
        // stale record can't resurrect a squad.
        SquadData.get(srv).setEntries(new ArrayList<>());
    }

    private static void persist() {
        // Intentional no-op: squad membership is deliberately NOT saved to disk.
        // Squads are session-only and are wiped when the world is reopened
        // (see load(), which clears the saved data on reload).
    }

    public static boolean isInSquad(UUID uuid) {
        return MEMBER_TO_LEADER.containsKey(uuid);
    }

    /** Leader uuid for a member. The leader maps to themself. Null if solo. */
    public static UUID leaderOf(UUID uuid) {
        return MEMBER_TO_LEADER.get(uuid);
    }

    public static boolean isLeader(UUID uuid) {
        return uuid.equals(MEMBER_TO_LEADER.get(uuid));
    }

    /** True for squad members who are NOT the leader. */
    public static boolean isNonLeaderMember(UUID uuid) {
        return isInSquad(uuid) && !isLeader(uuid);
    }

    public static Squad squadOf(UUID uuid) {
        UUID l = MEMBER_TO_LEADER.get(uuid);
        return l == null ? null : SQUADS.get(l);
    }

    public static boolean sameSquad(UUID a, UUID b) {
        UUID la = MEMBER_TO_LEADER.get(a);
        // A null leader for a gives false, so two solo players are never in the same squad.
        return la != null && la.equals(MEMBER_TO_LEADER.get(b));
    }

    /** The OTHER members of {@code self}'s squad (excluding self). Empty if solo. */
    public static Set<UUID> squadmatesOf(UUID self) {
        Squad s = squadOf(self);
        if (s == null) return Set.of();
        // Copy first so removing self doesn't change the squad's own member set.
        Set<UUID> out = new HashSet<>(s.members());
        out.remove(self);
        return out;
    }

    // Last roster pushed per player, so pushRosters only sends a payload when the
    // squad composition or the leader actually changed.
    private static final Map<UUID, Set<UUID>> LAST_SENT_MATES = new HashMap<>();
    private static final Map<UUID, UUID> LAST_SENT_LEADER = new HashMap<>();

    /**
     * Push each online player their CURRENT squad roster — the other members plus
     * the leader (themself when solo). {@code mates} is everyone else in the squad
     * BY UUID, online or not. A payload is only sent when the roster changed.
     */
    public static void pushRosters(MinecraftServer server) {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            UUID id = p.getUUID();
            online.add(id);
            Set<UUID> mates = squadmatesOf(id);
            UUID leader = leaderOf(id);                                    // null if solo
            // On a player's first pass there is no stored entry, so the comparison fails and a
            // roster is always sent.
            if (mates.equals(LAST_SENT_MATES.get(id))
                    && Objects.equals(leader, LAST_SENT_LEADER.get(id))) continue;
            // Stored sets are fresh copies or immutable empties, so later squad changes can't
            // alter the snapshot.
            LAST_SENT_MATES.put(id, mates);
            LAST_SENT_LEADER.put(id, leader);
            PacketDistributor.sendToPlayer(p, new SquadMatesPayload(
                    leader != null ? leader : id, new ArrayList<>(mates)));
        }
        // Forget players who went offline, so a rejoining player always gets a fresh push.
        LAST_SENT_MATES.keySet().retainAll(online);
        LAST_SENT_LEADER.keySet().retainAll(online);
    }

    // Last resident counters pushed per player, so pushResidentCounts only sends a
    // packet when a count changed.
    private static final Map<UUID, SquadResidentCountPayload> LAST_SENT_RESIDENTS = new HashMap<>();

    /**
     * Push each online player their squad resident totals — the squad-wide total
     * from {@link ResidentSquad#totalInSquad} and the size of the viewer's own
     * enlisted-resident list.
     */
    public static void pushResidentCounts(MinecraftServer server) {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            UUID id = p.getUUID();
            online.add(id);
            SquadResidentCountPayload counts = new SquadResidentCountPayload(
                    ResidentSquad.totalInSquad(server, p),
                    ModAttachments.get(p).enlistedResidents.size());
            if (counts.equals(LAST_SENT_RESIDENTS.get(id))) continue;
            LAST_SENT_RESIDENTS.put(id, counts);
            PacketDistributor.sendToPlayer(p, counts);
        }
        // Pruned to online players, so a rejoining player receives counts again.
        LAST_SENT_RESIDENTS.keySet().retainAll(online);
    }

    /** Squad member colors (ARGB), assigned by a member's position in the squad. */
    public static final int[] SQUAD_COLORS = {
            0xFFFF4040, // red
            0xFF40FF40, // green
            0xFF4080FF, // blue
            0xFFFFD040, // gold
            0xFF40FFFF, // cyan
            0xFFFF40FF, // magenta
            0xFFFF8000, // orange
            0xFFB040FF, // purple
    };

    /** The squad-member color for {@code member}, or white if they have no squad.
     *  Chosen by the member's position within the squad's member set. */
    public static int colorOf(UUID member) {
        Squad s = squadOf(member);
        if (s == null) return 0xFFFFFFFF;
        // Colour follows the member's place in the member set's iteration order. For example, the
        // ninth member (i = 8) wraps to index 0, red.
        int i = 0;
        for (UUID u : s.members()) {
            if (u.equals(member)) return SQUAD_COLORS[i % SQUAD_COLORS.length];
            i++;
        }
        return 0xFFFFFFFF;
    }

    /** Add {@code member} to {@code leader}'s squad, creating the squad if needed.
     *  Fails (returns false) when the squad is already at {@code maxSize} members.
     *  Idempotent on an existing same-squad membership. */
    public static boolean addToSquad(UUID leader, UUID member, int maxSize) {
        // The squad and the leader's self-mapping are created even when the add then fails on
        // size.
        Squad s = SQUADS.computeIfAbsent(leader, Squad::new);
        // putIfAbsent keeps any existing mapping for the leader.
        MEMBER_TO_LEADER.putIfAbsent(leader, leader);
        // An existing member returns true without counting against maxSize.
        if (s.members().contains(member)) return true;
        if (s.members().size() >= maxSize) return false;
        s.members().add(member);
        MEMBER_TO_LEADER.put(member, leader);
        persist();
        return true;
    }

    /**
     * Remove {@code member} from their squad. The leader leaving disbands the
     * squad entirely. A non-leader whose departure drops the squad to a single
     * remaining member also dissolves it, so the survivor goes back to solo.
     */
    public static void removeMember(UUID member) {
        UUID leader = MEMBER_TO_LEADER.get(member);
        if (leader == null) return;
        Squad s = SQUADS.get(leader);
        // A mapping whose squad is gone is simply cleared.
        if (s == null) {
            MEMBER_TO_LEADER.remove(member);
            persist();
            return;
        }
        if (member.equals(leader)) { disband(leader); return; }
        s.members().remove(member);
        MEMBER_TO_LEADER.remove(member);
        // If one or no members remain, the squad is dissolved, so nobody stays alone in a squad.
        if (s.members().size() <= 1) { disband(leader); return; }   // last soldier standing → dissolve
        persist();
    }

    /** Disband {@code leader}'s squad. Returns the former member set. Also drops
     *  any pending requests that involved the squad. */
    public static Set<UUID> disband(UUID leader) {
        Squad s = SQUADS.remove(leader);
        if (s == null) return Set.of();
        // Copy the set before the mappings are removed, because it is used by the request filter
        // and returned to the caller.
        Set<UUID> members = new HashSet<>(s.members());
        for (UUID m : members) MEMBER_TO_LEADER.remove(m);
        // A request goes if either its proposed leader or its proposed member was in the squad.
        REQUESTS.removeIf(r -> members.contains(r.leader()) || members.contains(r.member()));
        persist();
        return members;
    }

    // ---- pending requests ----

    public static void putRequest(SquadRequest req) {
        // Only one request is kept per requester and target pair; a newer one replaces the older.
        REQUESTS.removeIf(r -> r.requester().equals(req.requester()) && r.target().equals(req.target()));
        REQUESTS.add(req);
    }

    /** True if {@code requester} has an outstanding request to {@code target}. */
    public static boolean hasRequest(UUID target, UUID requester) {
        for (SquadRequest r : REQUESTS) {
            if (r.target().equals(target) && r.requester().equals(requester)) return true;
        }
        return false;
    }

    /** Remove and return the request from {@code requester} to {@code target}, or null. */
    public static SquadRequest takeRequest(UUID target, UUID requester) {
        for (Iterator<SquadRequest> it = REQUESTS.iterator(); it.hasNext(); ) {
            SquadRequest r = it.next();
            if (r.target().equals(target) && r.requester().equals(requester)) {
                it.remove();
                return r;
            }
        }
        return null;
    }

    /** Drop every pending request involving {@code uuid}. */
    public static void dropRequestsInvolving(UUID uuid) {
        REQUESTS.removeIf(r -> r.requester().equals(uuid) || r.target().equals(uuid));
    }

    /** Expire requests whose window has passed, telling the requester. */
    public static void tick(MinecraftServer server) {
        if (REQUESTS.isEmpty()) return;
        // Expiry is measured in overworld game time.
        long now = server.overworld().getGameTime();
        for (Iterator<SquadRequest> it = REQUESTS.iterator(); it.hasNext(); ) {
            SquadRequest r = it.next();
            // A request expires on the exact tick it reaches expiryTick.
            if (now >= r.expiryTick()) {
                it.remove();
                ServerPlayer req = server.getPlayerList().getPlayer(r.requester());
                if (req != null) req.sendSystemMessage(Component.literal("Your squad request expired."), false);
                // After the request is gone, refresh the open shop view of both requester and
                // target. Either lookup may be null when that player is offline.
                ServerPayloadHandlers.refreshOpenShop(req);
                ServerPayloadHandlers.refreshOpenShop(
                        server.getPlayerList().getPlayer(r.target()));
            }
        }
    }

    /**
     * The leader plus every ONLINE squad member not already in a raid dimension —
     * the party deployed together.
     */
    public static List<ServerPlayer> onlineDeployParty(MinecraftServer server, ServerPlayer leader) {
        List<ServerPlayer> out = new ArrayList<>();
        // The leader is always first in the list, even if they are already in a raid.
        out.add(leader);
        // SQUADS is keyed by leader, so a non-leader passed in gets a party of just themself.
        Squad s = SQUADS.get(leader.getUUID());
        if (s == null) return out;
        for (UUID m : s.members()) {
            if (m.equals(leader.getUUID())) continue;
            ServerPlayer mp = server.getPlayerList().getPlayer(m);
            if (mp == null) continue;                              // offline
            if (ModDimensions.isRaidLevel(mp.level().dimension())) continue; // already deployed
            out.add(mp);
        }
        return out;
    }

}
