package com.renrito.exfilcraft.schematic.roll;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.schematic.Schematics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Schematic trait rolls: a stat picked by weight from the stats that suit
 * the target and tier, paired with a condition from the condition pool.
 *
 * Both catalogues come from the JSON overlay loaders and are rebuilt
 * whenever the loader's table changes. On the client, lookups the local
 * catalogues cannot answer fall back to a copy pushed by the server.
 */
public final class TraitRolls {

    private TraitRolls() {}

    /** Conditions keyed by bare id ("underground", "in_water", …). */
    private static volatile Map<String, TraitCondition> conditions = Map.of();
    /** Stats keyed by bare id. */
    private static volatile Map<String, TraitStat> stats = Map.of();

    /** Bare key of a possibly namespaced id ("exfilcraft:underground"
     *  → "underground"); null stays null. */
    private static String bare(String id) {
        if (id == null) return null;
        int c = id.indexOf(':');
        return c < 0 ? id : id.substring(c + 1);
    }

    /** Maps retired condition ids to their current id; any other id,
     *  null included, is returned unchanged. */
    public static String canonicalConditionId(String bare) {
        return "deep".equals(bare) ? "underground" : bare;
    }

    /** Loader table the condition catalogue was last built from. */
    private static volatile Map<?, ?> conditionsFrom;

    public static Map<String, TraitCondition> allConditions() {
        Map<?, ?> raw = TraitCondition.LOADER.values();
        // The catalogue is rebuilt only when the loader hands back a different table object; an
        // equal table with the same identity keeps the cached catalogue.
        if (raw != conditionsFrom) {
            Map<String, TraitCondition> m = new HashMap<>();
            for (Map.Entry<Identifier, TraitCondition> e : TraitCondition.LOADER.values().entrySet()) {
                // The entry's own id, or its file path when it has none,
                // stripped of any namespace.
                String id = bare(e.getValue().id().isEmpty() ? e.getKey().getPath() : e.getValue().id());
                // The stored entry is re-keyed so its id always equals its map key. Two entries
                // that strip to the same bare id overwrite each other, and the one iterated last
                // wins.
                m.put(id, e.getValue().withId(id));
            }
            // The catalogue is written before the marker. A thread that sees the new marker
            // therefore also sees the new catalogue.
            // Sorted by id, so a seeded roll picks the same entry in every run.
            conditions = java.util.Collections.unmodifiableMap(new java.util.TreeMap<>(m));
            conditionsFrom = raw;
        }
        return conditions;
    }

    /** Loader table the stat catalogue was last built from. */
    private static volatile Map<?, ?> statsFrom;

    public static Map<String, TraitStat> allStats() {
        Map<?, ?> raw = TraitStat.LOADER.values();
        if (raw != statsFrom) {
            Map<String, TraitStat> m = new HashMap<>();
            for (Map.Entry<Identifier, TraitStat> e : TraitStat.LOADER.values().entrySet()) {
                // Same keying as conditions.
                String id = bare(e.getValue().id().isEmpty() ? e.getKey().getPath() : e.getValue().id());
                m.put(id, e.getValue().withId(id));
            }
            stats = java.util.Collections.unmodifiableMap(new java.util.TreeMap<>(m));
            statsFrom = raw;
            // This runs after the new stats are published. It calls allConditions(), which may
            // rebuild the condition catalogue first.
            validateTiers(stats);
        }
        return stats;
    }

    /** Authoring check run when the stat catalogue is rebuilt: warns when a
     *  stat reads the same at two tiers under a condition, and when an
     *  additive stat asks its attribute for a value the attribute clamps. */
    private static void validateTiers(Map<String, TraitStat> table) {
        Map<String, TraitCondition> cs = allConditions();
        if (cs.isEmpty()) return; // no conditions to check against
        for (TraitStat s : table.values()) {
            if (s.amount().levels() < 2) continue; // single-level: one readout only, nothing to compare
            for (TraitCondition c : cs.values()) {
                // Constant conditions are skipped, and an unconditional
                // stat skips the non-constant ones as well.
                if (s.unconditional() && !c.constant() || c.constant()) continue;
                // Rendered readout → first tier that showed it.
                Map<String, Integer> shownBy = new HashMap<>();
                for (int tier : s.tiers()) {
                    // Discrete stats are compared on the bare tier amount. Others are compared on
                    // the amount times the condition's power.
                    double v = s.discrete()
                            ? s.amount().at(tier)
                            : s.valueAt(tier, c.power());
                    // putIfAbsent keeps the first tier that showed a readout. If all three tiers
                    // render alike, both tier 2 and tier 3 are reported against tier 1.
                    Integer clash = shownBy.putIfAbsent(RolledTrait.render(v, s.percent()), tier);
                    if (clash != null) {
                        ExfilCraft.LOGGER.warn(
                            "Trait '{}' reads the same at tier {} and tier {} with condition '{}': {}",
                            s.id(), clash, tier, c.id(), RolledTrait.render(v, s.percent()));
                    }
                    // Additive values outside the attribute's range are
                    // clamped on apply.
                    if (s.attribute() != null
                            && s.operation() == AttributeModifier.Operation.ADD_VALUE
                            && s.attribute().value().sanitizeValue(v) != v) {
                        ExfilCraft.LOGGER.warn(
                            "Trait '{}' tier {} with condition '{}' asks for {} on attribute '{}', which clamps it to {}",
                            s.id(), tier, c.id(), v,
                            s.attribute().value().getDescriptionId(),
                            s.attribute().value().sanitizeValue(v));
                    }
                }
            }
        }
    }

    /** Client-side copy of the server's catalogues, used for ids the local
     *  catalogues do not hold. */
    private static volatile Map<String, ConditionText> clientConditions = Map.of();
    private static volatile Map<String, StatText> clientStats = Map.of();

    /** Lowest tier at which a conditioned stat may also roll a constant
     *  condition. */
    private static final int CONSTANT_MIN_TIER = 3;

    /** Condition display data: the condition's text plus the power and
     *  scale that value previews need. */
    public record ConditionText(String adjective, String description, String peak,
            double power, String scale, boolean constant) {
        /** The peak text, or the description when there is none. */
        public String peakOrDescription() {
            return (peak == null || peak.isEmpty()) ? description : peak;
        }
    }

    /** Bonus slot count per tier. */
    public record Slots(int t1, int t2, int t3) {
        public int at(int tier) {
            // Any tier of 1 or less reads t1, and any tier above 2 reads t3. For example, at(0) is
            // t1 and at(5) is t3.
            return tier <= 1 ? t1 : tier == 2 ? t2 : t3;
        }
    }

    /** Stat display data: text, per-tier amounts, bonus slots and roll rules. */
    public record StatText(String adjective, String description, String appliesTo,
            double t1, double t2, double t3, boolean percent, boolean discrete,
            Slots slots, Rolls rolls) {
        public double at(int tier) {
            // Same tier mapping as Slots.at.
            return tier <= 1 ? t1 : tier == 2 ? t2 : t3;
        }
        /** Mirrors {@link Rolls#unconditional()}; false when rolls is null. */
        public boolean unconditional() { return rolls != null && rolls.unconditional(); }
        /** Mirrors {@link Rolls#hasTier}; null rolls allows every tier. */
        public boolean hasTier(int tier) { return rolls == null || rolls.hasTier(tier); }
        /** Mirrors {@link Rolls#suits}; null rolls suits every item. */
        public boolean suits(ItemStack stack) { return rolls == null || rolls.suits(stack); }
        /** Bonus slots at a tier; 0 when slots is null. */
        public int bonusSlots(int tier) { return slots == null ? 0 : slots.at(tier); }
    }

    /** What a stat rolls on: whether it is unconditional, its tiers and its fits. */
    public record Rolls(boolean unconditional, List<Integer> tiers,
            List<Schematics.Fit> fits) {
        /** An empty list means every tier. */
        public boolean hasTier(int tier) {
            return tiers.isEmpty() || tiers.contains(tier);
        }
        /** An empty list suits any item; otherwise any fit that matches. */
        public boolean suits(ItemStack stack) {
            if (fits.isEmpty()) return true;
            for (Schematics.Fit f : fits) if (f.test(stack)) return true;
            return false;
        }
    }

    /** Replaces the client-side copies whole with the server's catalogues. */
    public static void acceptFromServer(Map<String, ConditionText> cs, Map<String, StatText> ss) {
        // Both maps are snapshotted, so later changes to the caller's maps do not show here. A
        // null key or value is rejected.
        clientConditions = Map.copyOf(cs);
        clientStats = Map.copyOf(ss);
    }

    /** Display text for a condition: from the local catalogue when it holds
     *  the condition, else from the server's copy. */
    public static ConditionText conditionText(String id) {
        // The local catalogue takes priority. The server copy is consulted only when it lacks the
        // id.
        TraitCondition c = condition(id);
        if (c != null) {
            return new ConditionText(c.adjective(), c.description(), c.peakOrDescription(),
                c.power(), c.scale() == null ? "" : c.scale(), c.constant());
        }
        // Same key mapping as the local lookup, so retired ids resolve here too.
        return clientConditions.get(conditionKey(id));
    }

    /** See {@link #conditionText}. */
    public static StatText statText(String id) {
        TraitStat s = stat(id);
        if (s != null) {
            return new StatText(s.adjective(), s.description(), s.appliesTo(),
                s.amount().at(1), s.amount().at(2), s.amount().at(3),
                s.percent(), s.discrete(),
                new Slots(s.bonusSlots(1), s.bonusSlots(2), s.bonusSlots(3)),
                new Rolls(s.unconditional(), s.tiers(), s.fits()));
        }
        // Stats only drop the namespace; they have no retired-id mapping.
        return clientStats.get(bare(id));
    }

    /** Catalogue lookup by bare id, retired ids mapped to their current one. */
    public static TraitCondition condition(String id) {
        return allConditions().get(conditionKey(id));
    }

    private static String conditionKey(String id) {
        return canonicalConditionId(bare(id));
    }

    public static TraitStat stat(String id) {
        return allStats().get(bare(id));
    }

    /** Known ids: the local catalogue when it has contents, else the
     *  client-side copy. */
    public static Set<String> conditionIds() {
        Map<String, TraitCondition> real = allConditions();
        // The client copy is used only when the local catalogue is wholly empty. It is not merged
        // with the local one.
        return real.isEmpty() ? clientConditions.keySet() : real.keySet();
    }
    public static Set<String> statIds() {
        Map<String, TraitStat> real = allStats();
        return real.isEmpty() ? clientStats.keySet() : real.keySet();
    }

    /** Rolls a trait for an item at a tier: a stat picked by weight among
     *  those that suit the item and tier, then a condition for it. Null when
     *  no stat suits, the condition pool is empty, or no condition fits the
     *  stat. */
    public static RolledTrait roll(RandomSource rng, ItemStack target, int tier) {
        List<TraitStat> usable = new ArrayList<>();
        // The catalogue iterates in id order, so a given random sequence always gives the same pick.
        for (TraitStat s : allStats().values()) if (s.suits(target) && s.hasTier(tier)) usable.add(s);
        if (usable.isEmpty()) return null;
        List<TraitCondition> pool = new ArrayList<>(allConditions().values());
        // Both early returns happen before rng is drawn from.
        if (pool.isEmpty()) return null;
        TraitStat stat = statByWeight(rng, usable);
        // The stat is already drawn at this point. A null condition discards it and returns null,
        // with rng consumed.
        TraitCondition condition = conditionFor(rng, stat, pool, tier);
        return condition == null ? null : new RolledTrait(condition.id(), stat.id(), tier);
    }

    /** As {@link #roll(RandomSource, ItemStack, int)}, with suitability
     *  judged against a fit scope instead of an item. */
    public static RolledTrait roll(RandomSource rng, Schematics.Fit scope, int tier) {
        List<TraitStat> usable = new ArrayList<>();
        for (TraitStat s : allStats().values()) if (s.suitsFit(scope) && s.hasTier(tier)) usable.add(s);
        if (usable.isEmpty()) return null;
        List<TraitCondition> pool = new ArrayList<>(allConditions().values());
        if (pool.isEmpty()) return null;
        TraitStat stat = statByWeight(rng, usable);
        TraitCondition condition = conditionFor(rng, stat, pool, tier);
        return condition == null ? null : new RolledTrait(condition.id(), stat.id(), tier);
    }

    /** Condition for a picked stat: an unconditional stat takes the first
     *  constant condition in the pool; a conditioned stat picks by weight
     *  among the non-constant conditions, or among all of them from
     *  {@link #CONSTANT_MIN_TIER} up. Null when nothing fits. */
    private static TraitCondition conditionFor(RandomSource rng, TraitStat stat,
            List<TraitCondition> pool, int tier) {
        if (stat.unconditional()) {
            // This is the first constant condition in the list's order, which follows the
            // catalogue's unspecified iteration order.
            for (TraitCondition c : pool) if (c.constant()) return c;
            return null;
        }
        // From this tier up, constant conditions compete by weight with the rest.
        if (tier >= CONSTANT_MIN_TIER) return byWeight(rng, pool);
        List<TraitCondition> gated = new ArrayList<>(pool.size());
        for (TraitCondition c : pool) if (!c.constant()) gated.add(c);
        return gated.isEmpty() ? null : byWeight(rng, gated);
    }

    /** Weighted pick; negative weights count as 0, and a pool with no
     *  positive weight is picked uniformly. */
    private static TraitStat statByWeight(RandomSource rng, List<TraitStat> pool) {
        int total = 0;
        for (TraitStat s : pool) total += Math.max(0, s.weight());
        if (total <= 0) return pool.get(rng.nextInt(pool.size()));
        // Example: weights 10, 0, 5 give a total of 15. A roll of 0..9 picks the first and 10..14
        // the third. A zero-weight entry never drops roll below 0, so it is never picked.
        int roll = rng.nextInt(total);
        for (TraitStat s : pool) {
            roll -= Math.max(0, s.weight());
            if (roll < 0) return s;
        }
        // The weights above sum to total and roll < total, so the loop always returns. This line
        // only gives the method a return on every path.
        return pool.get(pool.size() - 1);
    }

    /**
     * Same rule and worked example as statByWeight, applied to conditions.
     */
    private static TraitCondition byWeight(RandomSource rng, List<TraitCondition> pool) {
        int total = 0;
        for (TraitCondition c : pool) total += Math.max(0, c.weight());
        if (total <= 0) return pool.get(rng.nextInt(pool.size())); // weightless pool → uniform pick
        int n = rng.nextInt(total);
        for (TraitCondition c : pool) {
            n -= Math.max(0, c.weight());
            if (n < 0) return c;
        }
        return pool.getLast();
    }
}
