package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jspecify.annotations.Nullable;

/**
 * Traits a resident turns up with at random.
 *
 * <p>Points are spent one at a time on a uniformly chosen stat, choosing the
 * direction as well. Every trait is stored as a signed number of steps and
 * turned into an amount through its stat's per-step value when it is read.
 */
public final class ResidentTraits {

    /**
     * This value is not read in this class.
     */
    public static final int DEFAULT_POINTS = 2;
    /**
     * Used here only as an initial list capacity. roll() can return more traits than this when
     * more points are configured.
     */
    public static final int MAX_TRAITS = 2;

    private static final String SEP = ",";
    private static final String PAIR = ":";

    /** Attempts per point to avoid cancelling out a trait already rolled. */
    private static final int MAX_REROLLS = 16;

    private ResidentTraits() {}

    /**
     * One stat a resident can be better or worse at.
     *
     * <p>A stat with an attribute is applied through a modifier on it; one
     * without is read directly by the rest of the mod.
     */
    public enum Stat {
        /**
         * Each step adds 1 max health.
         */
        HEALTH("health", Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, 1.0, false, true),
        /** Movement speed, as a multiplier of the total. */
        SPEED("speed", Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.05, true, true),
        ATTACK("attack", Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE, 1.0, false, true),
        DEFENCE("defence", Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, 1.0, false, true),
        // No attribute: read through the resident's own hunger bookkeeping.
        MAX_HUNGER("max_hunger", null, null, 1.0, false, true),
        // No attribute: read when the resident's attack cooldown is worked out.
        ATTACK_SPEED("attack_speed", null, null, 0.02, true, true);

        private final String id;
        private final @Nullable Holder<Attribute> attribute;
        private final AttributeModifier.@Nullable Operation operation;
        /** What a single step is worth, in the stat's own units. */
        private final double perStep;
        private final boolean percent;
        private final boolean goodWhenPositive;

        Stat(String id, @Nullable Holder<Attribute> attribute, AttributeModifier.@Nullable Operation operation,
             double perStep, boolean percent, boolean goodWhenPositive) {
            this.id = id;
            this.attribute = attribute;
            this.operation = operation;
            this.perStep = perStep;
            this.percent = percent;
            this.goodWhenPositive = goodWhenPositive;
        }

        public String id() { return id; }

        public boolean percent() { return percent; }

        public boolean goodWhenPositive() { return goodWhenPositive; }

        /** The step direction that benefits the resident. */
        public int beneficialStep() { return goodWhenPositive ? 1 : -1; }

        public double amount(int steps) { return steps * perStep; }

        public String nounKey() { return "exfilcraft.resident.stat." + id; }

        /**
         * Zero steps count as positive.
         */
        public String adjectiveKey(int steps) {
            return "exfilcraft.resident.trait." + id + (steps >= 0 ? ".pos" : ".neg");
        }

        /** Exactly one instance per resident, always. */
        private Identifier modifierId() {
            return Identifier.fromNamespaceAndPath("exfilcraft", "base_" + id);
        }

        /**
         * The level modifier has a separate id, so it sits beside the base modifier instead of
         * replacing it.
         */
        private Identifier levelModifierId() {
            return Identifier.fromNamespaceAndPath("exfilcraft", "level_" + id);
        }

        /**
         * Returns null for an unknown id. Callers skip such entries.
         */
        static @Nullable Stat byId(String id) {
            for (Stat s : values()) if (s.id.equals(id)) return s;
            return null;
        }
    }

    /**
     * A resident's standing at one stat: which way they lean, and how hard.
     *
     * <p>{@code steps} is a signed integer; its sign is the direction and it is
     * multiplied by the stat's per-step value wherever the resident is measured.
     */
    public record Trait(Stat stat, int steps) {}

    /** Rolls a fresh resident's traits from the configured number of points. */
    public static List<Trait> roll(RandomSource random) {
        // A negative setting is treated as zero, and zero points roll no traits.
        final int points = Math.max(0, ExfilCraftConfig.RESIDENT_TRAIT_POINTS.get());
        if (points <= 0) return List.of();

        final Stat[] stats = Stat.values();
        // Signed, so that cancelling out is simply arriving at zero.
        final int[] steps = new int[stats.length];

        // Each point gets at most MAX_REROLLS attempts. If every attempt would cancel a trait,
        // that point is lost.
        for (int i = 0; i < points; i++) {
            for (int attempt = 0; attempt < MAX_REROLLS; attempt++) {
                // One extra choice means this point trains nothing.
                int pick = random.nextInt(stats.length + 1);
                if (pick == stats.length) break;

                final int step = random.nextBoolean() ? 1 : -1;
                // Never give a stat back the point just taken from it.
                if (steps[pick] != 0 && steps[pick] + step == 0) continue;
                steps[pick] += step;
                break;
            }
        }

        // Traits come out in Stat declaration order with zero totals dropped, and the list is
        // immutable.
        final List<Trait> rolled = new ArrayList<>(MAX_TRAITS);
        for (int i = 0; i < stats.length; i++) {
            if (steps[i] != 0) rolled.add(new Trait(stats[i], steps[i]));
        }
        return List.copyOf(rolled);
    }

    /** Applies a resident's base and level traits to their live attributes. */
    public static void apply(final PlotVillagerEntity pv) {
        List<Trait> base = pv.baseTraits();
        List<Trait> lvl = pv.levelTraits();

        for (Stat st : Stat.values()) {
            // MAX_HUNGER and ATTACK_SPEED have no attribute, so they never get modifiers. They are
            // read through hungerBonus() and attackSpeedFactor().
            if (st.attribute == null || st.operation == null) continue;
            set(pv, st, st.modifierId(), st.amount(steps(base, st)));
            set(pv, st, st.levelModifierId(), st.amount(steps(lvl, st)));
        }

        // Keep health and hunger within their possibly lowered caps.
        if (pv.getHealth() > pv.getMaxHealth()) pv.setHealth(pv.getMaxHealth());
        if (pv.getHunger() > pv.maxHunger()) pv.setHunger(pv.maxHunger());
    }

    private static void set(PlotVillagerEntity pv, Stat st, Identifier id, double amount) {
        AttributeInstance inst = pv.getAttribute(st.attribute);
        // A resident lacking this attribute is left untouched.
        if (inst == null) return;
        AttributeModifier existing = inst.getModifier(id);
        // A zero amount means no modifier at all, so any existing one is removed.
        if (amount == 0.0) { if (existing != null) inst.removeModifier(id); return; }
        // Skip the churn when unchanged.
        if (existing != null && Math.abs(existing.amount() - amount) < 1e-6) return;
        // Always remove-then-add so the modifier never stacks. Transient: it is
        // reapplied from the stored traits.
        inst.removeModifier(id);
        inst.addTransientModifier(new AttributeModifier(id, amount, st.operation));
    }

    /**
     * Returns the first entry for the stat, so with duplicates the first one wins. Returns 0 when
     * the stat is absent.
     */
    public static int steps(List<Trait> traits, Stat stat) {
        for (Trait t : traits) {
            if (t.stat() == stat) return t.steps();
        }
        return 0;
    }

    public static int totalSteps(PlotVillagerEntity pv, Stat stat) {
        return steps(pv.baseTraits(), stat) + steps(pv.levelTraits(), stat);
    }

    /** Base and level traits summed per stat, leaving out those that come to zero. */
    public static List<Trait> modified(PlotVillagerEntity pv) {
        // Base attack +1 and level attack -1 total zero, so attack is left out.
        List<Trait> base = parse(pv.baseTraitsEncoded());
        List<Trait> levels = parse(pv.levelTraitsEncoded());
        List<Trait> out = new ArrayList<>();
        for (Stat stat : Stat.values()) {
            int total = steps(base, stat) + steps(levels, stat);
            if (total != 0) out.add(new Trait(stat, total));
        }
        return List.copyOf(out);
    }

    /**
     * The amount is rounded to whole points. Any entity that is not a resident gets 0.
     */
    public static int attackBonus(LivingEntity entity) {
        return entity instanceof PlotVillagerEntity pv
                ? (int) Math.round(Stat.ATTACK.amount(totalSteps(pv, Stat.ATTACK))) : 0;
    }

    public static int defenceBonus(LivingEntity entity) {
        return entity instanceof PlotVillagerEntity pv
                ? (int) Math.round(Stat.DEFENCE.amount(totalSteps(pv, Stat.DEFENCE))) : 0;
    }

    public static int hungerBonus(PlotVillagerEntity pv) {
        return (int) Math.round(Stat.MAX_HUNGER.amount(totalSteps(pv, Stat.MAX_HUNGER)));
    }

    /** Factor on the attack cooldown; never below 0.25. */
    public static float attackSpeedFactor(PlotVillagerEntity pv) {
        // Negative steps give a factor above 1, which is a slower attack. 40 steps would give 0.2,
        // so it is clamped to 0.25.
        return (float) Math.max(0.25, 1.0 - Stat.ATTACK_SPEED.amount(totalSteps(pv, Stat.ATTACK_SPEED)));
    }

    public static int attackSpeedPercent(PlotVillagerEntity pv) {
        // A factor of 0.90 shows as 10. The clamp caps this at 75, and slowed residents show a
        // negative number.
        return Math.round((1.0F - attackSpeedFactor(pv)) * 100.0F);
    }

    /** Movement speed against its base value, in percent. */
    public static int movementPercent(PlotVillagerEntity pv) {
        // This uses the full attribute value, so every movement modifier counts, not only traits.
        // For example, base 0.5 and value 0.55 gives 10.
        double base = pv.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        // A non-positive base returns 0 instead of dividing by it.
        if (base <= 0.0) return 0;
        return (int) Math.round((pv.getAttributeValue(Attributes.MOVEMENT_SPEED) / base - 1.0) * 100.0);
    }

    /**
     * [ATTACK +1, SPEED -2] becomes "attack:1,speed:-2", and an empty list becomes "". Stat ids
     * contain neither ',' nor ':'.
     */
    public static String encode(List<Trait> traits) {
        StringBuilder sb = new StringBuilder();
        for (Trait t : traits) {
            if (sb.length() > 0) sb.append(SEP);
            sb.append(t.stat().id()).append(PAIR).append(t.steps());
        }
        return sb.toString();
    }

    /** Reads "stat:steps" entries, skipping unknown stats, bad numbers and zero steps. */
    public static List<Trait> parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) return List.of();
        List<Trait> out = new ArrayList<>(MAX_TRAITS);
        for (String entry : encoded.split(SEP)) {
            int at = entry.indexOf(PAIR);
            // Skips entries with no ':' or an empty stat id.
            if (at <= 0) continue;
            Stat stat = Stat.byId(entry.substring(0, at));
            if (stat == null) continue;
            try {
                int steps = Integer.parseInt(entry.substring(at + 1));
                if (steps != 0) out.add(new Trait(stat, steps));
            } catch (NumberFormatException e) {
                // Malformed entries are skipped.
            }
        }
        return List.copyOf(out);
    }
}
