package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.json.JsonOverlayLoader;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jspecify.annotations.Nullable;

/**
 * Datapack-overridable quest definitions from the {@code quests} directory.
 *
 * <p>Each file holds either a SINGLE quest or an ARRAY of them, so related
 * quests can live together in one file.
 * Ids come from {@link QuestDef#questId()} when authored, else the filename.
 */
public final class QuestDefinitions {
    private QuestDefinitions() {}

    // Single object OR array of objects on disk; always a list after decode.
    private static final Codec<List<QuestDef>> FILE = Codec.either(
                    QuestDef.CODEC, QuestDef.CODEC.listOf())
            .xmap(e -> e.map(List::of, l -> l),
                  l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /** Overridden to flatten each file's list into {id → def} on reload. */
    public static final JsonOverlayLoader<List<QuestDef>> LOADER =
            new JsonOverlayLoader<>("quests", FILE) {
                @Override
                protected void apply(Map<Identifier, List<QuestDef>> parsed,
                                     ResourceManager manager, ProfilerFiller profiler) {
                    // super.apply runs first so LOADER.values() already holds the new data when
                    // the map is flattened.
                    super.apply(parsed, manager, profiler);
                    // Rebuild + log the flattened map right after the data arrives.
                    QuestDefinitions.datapackQuests();
                }
            };

    /**
     * Compared by identity, not equality, so a rebuild happens only when the loader hands out a
     * new values map.
     */
    private static volatile Map<?, ?> flattenedFrom;     // LOADER values() identity it was flattened from
    private static volatile Map<String, QuestDef> flattened = Map.of();

    /**
     * Code-registered quests that don't come from datapack files.
     * {@link #all()} merges them over the datapack map.
     */
    private static final Map<String, QuestDef> RUNTIME = new HashMap<>();

    /** Register a runtime-only quest. Merged into {@link #all()}.
     *  Keyed by the BARE local id, so a runtime registration and a datapack quest
     *  with the same local id collide into one map entry. */
    public static void registerRuntime(String id, QuestDef def) {
        // Keys are bare ids, so "exfilcraft:foo" and "foo" register the same runtime quest.
        RUNTIME.put(bareId(id), def);
        // The quest set changed, so cached indicators must be re-derived.
        QuestIndicators.invalidateAll();
    }

    /** Remove a runtime-only quest. No-op if absent. */
    public static void unregisterRuntime(String id) {
        RUNTIME.remove(bareId(id));
        QuestIndicators.invalidateAll();
    }

    /**
     * Strip any {@code namespace:} prefix so prefixed and bare id forms
     * resolve to the same def. {@code null} yields an empty string.
     */
    public static String bareId(String id) {
        if (id == null) return "";
        int c = id.indexOf(':');
        // Only the first colon splits, and the result is trimmed: " exfilcraft:foo " gives "foo",
        // "a:b:c" gives "b:c", and "a:" gives "".
        return (c >= 0 ? id.substring(c + 1) : id).trim();
    }

    /**
     * All known quests: the datapack map overlaid with runtime registrations.
     * The overlay WINS on an id collision.
     */
    public static Map<String, QuestDef> all() {
        // A fresh map on every call, so callers may change it without touching the cache, at the
        // cost of a copy per lookup.
        Map<String, QuestDef> m = new HashMap<>(datapackQuests());
        m.putAll(RUNTIME);     // runtime overrides (shadows same-id datapack quest)
        return m;
    }

    /**
     * Flatten each file's list into the id→def map every lookup here reads
     * (one def per id; later file wins a duplicate id).
     *
     * <p>Cached against the identity of the loader's values, so the map is
     * rebuilt (and logged) only when new data was loaded.
     */
    private static Map<String, QuestDef> datapackQuests() {
        Map<?, ?> raw = LOADER.values();
        if (raw == flattenedFrom) return flattened;
        Map<String, QuestDef> m = new HashMap<>();
        for (var e : LOADER.values().entrySet()) {
            List<QuestDef> defs = e.getValue();
            for (QuestDef def : defs) {
                // The authored questId wins. The filename is the fallback ONLY for
                // a lone quest in the file — otherwise every quest in the file
                // would collide on the same id.
                String id = def.questId().map(QuestDefinitions::bareId)
                        .filter(s -> !s.isEmpty())
                        .orElseGet(() -> defs.size() == 1 ? e.getKey().getPath() : "");
                // Only the quests without an id are skipped; the rest of the same file still load.
                if (id.isEmpty()) {
                    ExfilCraft.LOGGER.warn(
                            "Quest SKIP: {} holds {} quests, so each needs its own \"questId\"",
                            e.getKey(), defs.size());
                    continue;
                }
                // "Later" means later in the loader map's iteration order.
                if (m.put(id, def) != null)
                    ExfilCraft.LOGGER.warn("Quest id '{}' is defined twice; the later one wins (see {})", id, e.getKey());
            }
        }
        // flattened is written before flattenedFrom, so a reader that sees the new source identity
        // also sees the new map.
        flattened = Map.copyOf(m);
        flattenedFrom = raw;
        // The id map just changed, so cached indicators may be stale.
        QuestIndicators.invalidateAll();
        ExfilCraft.LOGGER.info("Quests: {} loaded from {} datapack file(s)", flattened.size(), raw.size());
        return flattened;
    }

    public static QuestDef get(String id) { return all().get(bareId(id)); }

    /**
     * Quests in the pick pool named by {@code token}: a quest whose BARE ID is
     * the token, or which lists the token among its {@code tags}.
     * Deterministic (sorted by bare id).
     */
    public static List<String> poolFor(String token) {
        String want = bareId(token);
        // A blank token gives an empty pool instead of matching quests with blank tags.
        if (want.isEmpty()) return List.of();
        List<String> out = new ArrayList<>();
        for (var e : all().entrySet()) {
            // continue keeps a quest that also tags itself with its own id from being added twice.
            if (e.getKey().equals(want)) { out.add(e.getKey()); continue; }
            for (String t : e.getValue().tags()) {
                if (bareId(t).equals(want)) { out.add(e.getKey()); break; }
            }
        }
        // Sorting makes the draw depend only on rng, not on hash-map order.
        Collections.sort(out);
        return out;
    }

    /**
     * Draw one quest from the {@link #poolFor} pool: enabled, and passing the
     * optional {@code eligible} gate — each filter applied ONLY when it still
     * leaves a candidate (see {@link #narrow}). Empty pool → {@code null}.
     */
    public static @Nullable String pick(String token, RandomSource rng,
                                        @Nullable Predicate<String> eligible) {
        List<String> pool = poolFor(token);
        if (pool.isEmpty()) return null;
        // If every pooled quest is disabled, narrow falls back and a disabled quest can still be
        // drawn.
        pool = narrow(pool, id -> { QuestDef d = get(id); return d != null && !d.disabled(); });
        if (eligible != null) pool = narrow(pool, eligible);
        // narrow never empties a non-empty pool, so nextInt always gets a positive bound.
        return pool.get(rng.nextInt(pool.size()));
    }

    /**
     * Filter {@code pool} down to the entries {@code keep} accepts, but FALL
     * BACK to the whole pool when nothing survives. Order is preserved.
     */
    public static List<String> narrow(List<String> pool, Predicate<String> keep) {
        List<String> kept = new ArrayList<>();
        for (String id : pool) if (keep.test(id)) kept.add(id);
        // On fallback the input list itself is returned, not a copy.
        return kept.isEmpty() ? pool : kept;
    }
}
