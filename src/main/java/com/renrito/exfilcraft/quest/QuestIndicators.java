package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.network.NpcIndicatorsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives the NPC quest indicators — the overhead text a nearby quest-giver shows.
 *
 * <p>This is server-authoritative and <em>pushed</em>: indicators are per player, so the
 * server tracks which quest-givers each player is tracking, recomputes their indicator list
 * when something could change it, and sends the list only when it differs from the last push.</p>
 *
 * <p>Recompute is event-driven: {@link PlayerEvent.StartTracking} and
 * {@link PlayerEvent.StopTracking} keep the per-player nearby set, plus a periodic
 * re-check for players whose indicator text is currently withheld.</p>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class QuestIndicators {
    private QuestIndicators() {}

    /** How often (server ticks) each player in {@link #WATCHED} gets re-judged. */
    private static final int WATCH_INTERVAL_TICKS = 40; // 2s

    /** playerUuid → entity ids of quest-giver candidates that player is currently tracking. */
    private static final Map<UUID, Set<Integer>> NEARBY = new HashMap<>();

    /** playerUuid → last-pushed indicator signature, so an unchanged list isn't sent again. */
    private static final Map<UUID, String> LAST = new HashMap<>();

    /** Players whose indicators may be stale and need a recompute on the next tick.
     *  Coalesces a burst of changes into one pass. */
    private static final Set<UUID> DIRTY = new HashSet<>();

    /** Players with at least one nearby quest-giver whose indicator text was withheld on the
     *  last recompute. Only these are re-judged on the {@link #WATCH_INTERVAL_TICKS} cadence.
     *  Maintained as a side effect of recompute. */
    private static final Set<UUID> WATCHED = new HashSet<>();

    /** An entity is an indicator candidate if it's a {@link Mob} that is either a villager
     *  or a stamped {@link QuestActors} actor. */
    private static boolean candidate(Entity e) {
        return e instanceof Mob && (e instanceof Villager || QuestActors.stampedId(e) != null);
    }

    /** A quest-giver started being tracked by {@code event.getEntity()} — remember it and mark dirty. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!candidate(event.getTarget())) return;
        NEARBY.computeIfAbsent(player.getUUID(), u -> new HashSet<>()).add(event.getTarget().getId());
        DIRTY.add(player.getUUID());
    }

    /** A quest-giver stopped being tracked by {@code event.getEntity()} — forget it and mark dirty. */
    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Set<Integer> near = NEARBY.get(player.getUUID());
        // Marks dirty only if the entity was actually recorded, so untracking non-candidates costs
        // nothing.
        if (near != null && near.remove(event.getTarget().getId())) DIRTY.add(player.getUUID());
    }

    /** Player logged out — drop all their per-player state. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        NEARBY.remove(uuid);
        LAST.remove(uuid);
        DIRTY.remove(uuid);
        WATCHED.remove(uuid);
    }

    /** Schedule a recompute of {@code player}'s indicators on the next tick. */
    public static void invalidate(ServerPlayer player) {
        if (player == null) return;
        DIRTY.add(player.getUUID());
    }

    /** {@link #invalidate} for every player currently tracking quest-givers. */
    public static void invalidateAll() {
        // Players who are not tracking any candidate are not included.
        DIRTY.addAll(NEARBY.keySet());
    }

    /** Server tick: recompute dirty players' indicators and push any changes. */
    public static void tick(MinecraftServer server) {
        // Every 40 ticks, watched players are re-dirtied so that withheld text is re-judged
        // without waiting for any tracking event.
        if (!WATCHED.isEmpty() && server.getTickCount() % WATCH_INTERVAL_TICKS == 0) {
            DIRTY.addAll(WATCHED);
        }
        if (DIRTY.isEmpty()) return;
        // Snapshot + clear so a recompute that re-dirties someone can't loop.
        List<UUID> due = new ArrayList<>(DIRTY);
        // Clearing before recompute means anything dirtied during this pass waits for the next
        // tick instead of extending this loop.
        DIRTY.clear();
        for (UUID uuid : due) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // A player who is no longer online is skipped; their entry has already been taken out
            // of DIRTY.
            if (player != null) recompute(player);
        }
    }

    /** Rebuild {@code player}'s indicator list from current state and send it if anything changed. */
    private static void recompute(ServerPlayer player) {
        UUID uuid = player.getUUID();
        Set<Integer> near = NEARBY.get(uuid);
        List<NpcIndicatorsPayload.Entry> entries = new ArrayList<>();
        // A one-element array lets indicatorAt report a withheld indicator back to this loop.
        boolean[] withheld = new boolean[1]; // OR'd across this player's nearby givers
        if (near != null) {
            for (int entityId : near) {
                Entity e = player.level().getEntity(entityId);
                // Stored ids can outlive their entities, so gone or dead entities are skipped here
                // instead of being removed from NEARBY.
                if (e == null || !e.isAlive()) continue;
                String actorId = QuestActors.idOf(e);
                // Villager candidates without an actor id produce no indicator.
                if (actorId == null) continue;
                String text = QuestManager.indicatorAt(player, actorId, withheld);
                if (text != null && !text.isEmpty()) {
                    entries.add(new NpcIndicatorsPayload.Entry(entityId, text));
                }
            }
        }
        // Keep re-judging this player only while some indicator is withheld.
        if (withheld[0]) WATCHED.add(uuid); else WATCHED.remove(uuid);
        String sig = signature(entries);
        // With no earlier push, LAST has no entry, so even an empty list is sent on the first
        // recompute. After that, only changes are sent.
        if (sig.equals(LAST.get(uuid))) return; // no visible change → no packet
        LAST.put(uuid, sig);
        PacketDistributor.sendToPlayer(player, new NpcIndicatorsPayload(entries));
    }

    /** Signature of an entry list: "id=text;" per entry, in list order. */
    private static String signature(List<NpcIndicatorsPayload.Entry> entries) {
        StringBuilder sb = new StringBuilder();
        for (NpcIndicatorsPayload.Entry e : entries) {
            sb.append(e.entityId()).append('=').append(e.text()).append(';');
        }
        return sb.toString();
    }

    /** Reset all transient state. */
    public static void clear() {
        NEARBY.clear();
        LAST.clear();
        DIRTY.clear();
        WATCHED.clear();
    }
}
