package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Per-player, in-memory tally of a "raid round" — everything the player accumulates
 * between {@link #begin} and {@link #finish}.
 *
 * <p>Two parallel score pools are kept:
 * <ul>
 *   <li>{@code faction} — the faction score, broken into sources. Shown on the
 *       summary when the player belongs to a faction.</li>
 *   <li>{@code activity} — the always-tracked activity counts. Shown on the summary
 *       when the player has no faction.</li>
 * </ul>
 * Snapshotted into a {@link RaidSummaryPayload} by {@link #finish}.
 */
public final class RaidRoundManager {
    private RaidRoundManager() {}

    // Source keys for the tallies.
    public static final String SRC_CHESTS = "chests";
    public static final String SRC_CRATES = "crates";
    public static final String SRC_KILLS = "kills";
    public static final String SRC_GOLEMS = "golems";
    public static final String SRC_VILLAGERS = "villagers";
    public static final String SRC_FLAGS = "flags";
    public static final String SRC_VILLAGE = "village";
    public static final String SRC_QUEST = "quest";
    public static final String SRC_TIME = "time";
    public static final String SRC_POIS = "pois";
    public static final String SRC_CHUNKS = "chunks";
    public static final String SRC_OTHER = "other";

    /** Display order of the source lines on the summary; keys not listed here are not shown. */
    private static final List<String> ORDER = List.of(
            SRC_CHESTS, SRC_CRATES, SRC_KILLS, SRC_GOLEMS, SRC_VILLAGERS, SRC_FLAGS, SRC_VILLAGE, SRC_QUEST, SRC_POIS, SRC_CHUNKS, SRC_TIME, SRC_OTHER);

    private static String label(String src) {
        return switch (src) {
            case SRC_CHESTS -> "Chests & Barrels";
            case SRC_CRATES -> "Loot Crates";
            case SRC_KILLS -> "Kills";
            case SRC_GOLEMS -> "Golem Rescues";
            case SRC_VILLAGERS -> "Villagers Rescued";
            case SRC_FLAGS -> "Flags Planted";
            case SRC_VILLAGE -> "Village Defense";
            case SRC_QUEST -> "Quests";
            case SRC_POIS -> "POIs Discovered";
            case SRC_CHUNKS -> "Chunks Explored";
            case SRC_TIME -> "Time on Surface";
            default -> "Other";
        };
    }

    /** Mutable running tallies for one player's current round. */
    private static final class Round {
        final Map<String, Long> faction = new HashMap<>();
        final Map<String, Long> kills = new HashMap<>();
        final Map<String, Long> activity = new HashMap<>();
        // Per-entity kill counts for the detailed breakdown, keyed by the entity's display name.
        final Map<String, Long> killCounts = new HashMap<>();
        // POI discoveries counted by POI kind.
        final Map<String, Long> poiCounts = new HashMap<>();
        long xp;
        boolean died;
        boolean kitProtected;
        String deathReason = "";
        int deathLevel;
        float deathProgress;
        final List<ItemStack> lostKit = new ArrayList<>();
        final List<ItemStack> startKit = new ArrayList<>();
    }

    /**
     * Holds at most one open round per player. Every add method does nothing for a player with no
     * entry here.
     */
    private static final Map<UUID, Round> ROUNDS = new HashMap<>();

    /** Open a fresh round and snapshot what the player is carrying as their starting kit. */
    public static void begin(ServerPlayer p) {
        if (p == null) return;
        Round r = new Round();
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // The stacks are copied so that later changes to the inventory do not alter the
            // starting snapshot.
            if (!s.isEmpty()) r.startKit.add(s.copy());
        }
        // Any round already open for this player is replaced, and its tallies are dropped without
        // a report.
        ROUNDS.put(p.getUUID(), r);
    }

    /** Add to the faction-score pool under the given source. */
    public static void addFaction(ServerPlayer p, String source, long amount) {
        if (p == null || amount <= 0) return;
        Round r = ROUNDS.get(p.getUUID());
        // A null source is filed under SRC_OTHER. Sources missing from ORDER are still tallied but
        // never appear on the summary.
        if (r != null) r.faction.merge(source == null ? SRC_OTHER : source, amount, Long::sum);
    }

    /** Add to the activity pool under the given source. */
    public static void addActivity(ServerPlayer p, String source, long count) {
        if (p == null || count <= 0) return;
        Round r = ROUNDS.get(p.getUUID());
        if (r != null) r.activity.merge(source == null ? SRC_OTHER : source, count, Long::sum);
    }

    /** Count one kill by display name, also bumping the kills activity total. */
    public static void addKillCount(ServerPlayer p, String entityLabel) {
        if (p == null || entityLabel == null || entityLabel.isEmpty()) return;
        Round r = ROUNDS.get(p.getUUID());
        if (r == null) return;
        // Kill counts go to the activity pool and the per-name breakdown, and never touch the
        // faction pool.
        r.activity.merge(SRC_KILLS, 1L, Long::sum);
        r.killCounts.merge(entityLabel, 1L, Long::sum);
    }

    /** Add faction score earned from killing the named entity. */
    public static void addKill(ServerPlayer p, String entityLabel, long amount) {
        if (p == null || amount <= 0 || entityLabel == null || entityLabel.isEmpty()) return;
        Round r = ROUNDS.get(p.getUUID());
        // Faction kill score goes only to the per-name map. The faction pool's SRC_KILLS total has
        // to be added separately through addFaction.
        if (r != null) r.kills.merge(entityLabel, amount, Long::sum);
    }

    /** Record one POI discovery of the given kind, also bumping the POIs activity total. */
    public static void addPoiDiscovered(ServerPlayer p, String kind) {
        if (p == null || kind == null || kind.isEmpty()) return;
        Round r = ROUNDS.get(p.getUUID());
        if (r == null) return;
        r.activity.merge(SRC_POIS, 1L, Long::sum);
        r.poiCounts.merge(kind, 1L, Long::sum);
    }

    /** Accumulate XP earned this round for the summary card. */
    public static void addXp(ServerPlayer p, long amount) {
        if (p == null || amount <= 0) return;
        Round r = ROUNDS.get(p.getUUID());
        if (r != null) r.xp += amount;
    }

    /**
     * Capture the death state: reason, the player's current level and bar, and a copy of
     * the kit lost on this death. When {@code kitProtected} is true, a single Totem of
     * Retention is shaved out of the lost kit — it was consumed saving the kit, so it is
     * not shown as kit given up.
     */
    public static void captureDeath(ServerPlayer p, String reason, List<ItemStack> kit, boolean kitProtected) {
        if (p == null) return;
        Round r = ROUNDS.get(p.getUUID());
        if (r == null) return;
        r.died = true;
        r.kitProtected = kitProtected;
        r.deathReason = reason == null ? "" : reason;
        r.deathLevel = p.experienceLevel;
        r.deathProgress = p.experienceProgress;
        // Clearing the list means a later death in the same round replaces the earlier lost kit
        // instead of adding to it.
        r.lostKit.clear();
        for (ItemStack s : kit) {
            // The stacks are copied so that the totem shrink below never changes the caller's
            // stacks.
            if (s != null && !s.isEmpty()) r.lostKit.add(s.copy());
        }
        if (kitProtected) {
            Item totem = ModItems.TOTEM_OF_RETENTION.get();
            for (ItemStack s : r.lostKit) {
                if (s.is(totem)) {
                    // Only one totem is removed, even when a stack holds several or when totems
                    // are spread over several stacks.
                    s.shrink(1);
                    break;
                }
            }
            // This drops a totem stack that the shrink above reduced to zero.
            r.lostKit.removeIf(ItemStack::isEmpty);
        }
    }

    /** Whether the player died at any point this round. */
    public static boolean diedThisRound(ServerPlayer p) {
        Round r = p == null ? null : ROUNDS.get(p.getUUID());
        return r != null && r.died;
    }

    /**
     * Ship the round summary to the client and close the round. The displayed score pool
     * is the faction pool when the player belongs to a faction, the activity pool
     * otherwise. {@code died} selects which XP / level / kit fields are meaningful; the
     * gained-kit diff reads the player's current inventory.
     */
    public static void finish(ServerPlayer p, boolean died) {
        if (p == null) return;
        // The round is removed before anything is built, so a second finish for the same round, or
        // a finish with no begin, sends nothing.
        Round r = ROUNDS.remove(p.getUUID());
        if (r == null) return;

        // The pool is chosen when the round ends, not when it begins. Both pools are filled all
        // round, so a player who joins or leaves a faction mid-round is shown whichever pool
        // matches their state now.
        boolean inFaction = Faction.byId(ModAttachments.get(p).faction) != null;
        Map<String, Long> sourceMap = inFaction ? r.faction : r.activity;
        List<RaidSummaryPayload.Line> lines = new ArrayList<>();
        for (String src : ORDER) {
            long v = sourceMap.getOrDefault(src, 0L);
            if (v > 0) lines.add(new RaidSummaryPayload.Line(label(src), clampInt(v)));
        }

        // Detailed kill breakdown mirrors whichever score pool is shown: faction kill score
        // vs always-tracked kill counts. Sorted by count desc, then name.
        Map<String, Long> killMap = inFaction ? r.kills : r.killCounts;
        List<RaidSummaryPayload.Line> killLines = new ArrayList<>();
        killMap.entrySet().stream()
                .sorted((a, b) -> {
                    // Counts are sorted highest first, and equal counts fall back to name order so
                    // the list is stable.
                    int c = Long.compare(b.getValue(), a.getValue());
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                })
                .forEach(e -> killLines.add(new RaidSummaryPayload.Line(e.getKey(), clampInt(e.getValue()))));

        // POI discoveries by kind, same ordering.
        List<RaidSummaryPayload.Line> poiLines = new ArrayList<>();
        r.poiCounts.entrySet().stream()
                .sorted((a, b) -> {
                    int c = Long.compare(b.getValue(), a.getValue());
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                })
                .forEach(e -> poiLines.add(new RaidSummaryPayload.Line(e.getKey(), clampInt(e.getValue()))));

        // Level state: on death show the level and bar held at death, and the levels lost
        // since then; otherwise the current level and bar.
        int level = died ? r.deathLevel : p.experienceLevel;
        float progress = died ? r.deathProgress : p.experienceProgress;
        // A death at level 12 with the player now at level 7 reports 5 levels lost. If they have
        // since climbed above the death level, 0 is reported rather than a negative.
        int levelsLost = died ? Math.max(0, r.deathLevel - p.experienceLevel) : 0;

        // Gained kit is only meaningful without a death — on death the lost pile is shown instead.
        List<ItemStack> gainedKit = died ? List.of() : computeGained(r.startKit, p);

        RaidSummaryPayload payload = new RaidSummaryPayload(
                died,
                r.deathReason,
                died ? 0 : clampInt(r.xp),
                level,
                progress,
                levelsLost,
                inFaction,
                lines,
                killLines,
                poiLines,
                r.lostKit,
                gainedKit,
                died && r.kitProtected);
        PacketDistributor.sendToPlayer(p, payload);
    }

    private static int clampInt(long v) {
        // Payload lines carry ints, so any total above Integer.MAX_VALUE is shown as
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, v);
    }

    /**
     * The current inventory minus the starting kit, as item stacks re-split to their max
     * stack size. Tool wear is ignored when comparing (see {@link #keyOf}).
     */
    private static List<ItemStack> computeGained(List<ItemStack> startKit, ServerPlayer p) {
        Map<StackKey, Integer> before = new HashMap<>();
        for (ItemStack s : startKit) before.merge(keyOf(s), s.getCount(), Integer::sum);

        Map<StackKey, Integer> after = new LinkedHashMap<>();
        List<ItemStack> firstSeen = new ArrayList<>();
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            StackKey k = keyOf(s);
            // The first stack seen for each key is the template for its output stacks, so that
            // stack's own damage and survey stamp are kept. LinkedHashMap and firstSeen together
            // keep the output in inventory slot order.
            if (!after.containsKey(k)) firstSeen.add(s);
            after.merge(k, s.getCount(), Integer::sum);
        }

        List<ItemStack> gained = new ArrayList<>();
        for (ItemStack rep : firstSeen) {
            StackKey k = keyOf(rep);
            // A zero or negative net means the item was used up or dropped. It yields no stacks,
            // so losses never appear as negative gains.
            int net = after.getOrDefault(k, 0) - before.getOrDefault(k, 0);
            // The floor of 1 keeps the loop below finite even if an item reports a max stack size
            // of 0.
            int max = Math.max(1, rep.getMaxStackSize());
            // For example, 70 net arrows with a max stack of 64 become one stack of 64 and one of
            // 6.
            while (net > 0) {
                int n = Math.min(net, max);
                ItemStack g = rep.copy();
                g.setCount(n);
                gained.add(g);
                net -= n;
            }
        }
        return gained;
    }

    /** Identity for the diff: item plus components, with {@code DAMAGE} and the pending
     *  survey stamp stripped so a worn or stamped item still matches its starting-kit twin.
     *  Stacks carrying neither are keyed directly without a copy. */
    private static StackKey keyOf(ItemStack s) {
        // Damage and the pending survey stamp are dropped so that a pickaxe worn down during the
        // round still cancels against the same pickaxe in the starting kit.
        boolean strip = s.get(DataComponents.DAMAGE) != null || s.get(ModDataComponents.PENDING_SURVEY.get()) != null;
        if (strip) {
            ItemStack norm = s.copy();
            norm.remove(DataComponents.DAMAGE);
            norm.remove(ModDataComponents.PENDING_SURVEY.get());
            return new StackKey(norm.getItem(), norm.getComponents());
        }
        return new StackKey(s.getItem(), s.getComponents());
    }

    /**
     * Record equality compares the item and the whole component map, so any other component
     * difference makes two stacks count as different items.
     */
    private record StackKey(Item item, DataComponentMap components) {}

    /** Drop a player's in-memory tally without reporting. */
    public static void clear(ServerPlayer p) {
        if (p != null) ROUNDS.remove(p.getUUID());
    }

    /** Drop every in-progress round. */
    public static void resetSessionState() {
        ROUNDS.clear();
    }
}
