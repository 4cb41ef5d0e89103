package com.renrito.exfilcraft.schematic.roll;

import com.renrito.exfilcraft.data.json.JsonOverlayLoader;
import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;
import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.renrito.exfilcraft.schematic.trait.TraitEffectTypes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * One rollable trait stat, loaded from the "trait_stats" JSON overlays: what
 * the trait does (an attribute modifier and/or effects) and its per-tier
 * amount. The condition it is rolled with supplies the power.
 *
 * @param id bare id; when empty the catalogue uses the file path
 * @param attribute the attribute to modify; {@code null} for effect-only stats
 * @param percent render the rolled value as a percentage
 * @param weight relative weight in the roll pool ({@link #DEFAULT_WEIGHT}
 *          when absent; 0 or less never wins a weighted pick)
 * @param tiers the tiers the stat rolls on (all three when absent)
 */
public record TraitStat(
        String id,
        String adjective,
        String description,
        /** Item fits the stat suits; any match is enough. */
        List<Schematics.Fit> fits,
        @Nullable Holder<Attribute> attribute,
        AttributeModifier.Operation operation,
        Tiered amount,
        boolean percent,
        /** Extra effects of this stat, summed by the queries below. */
        List<TraitEffect> effects,
        /** Rolls only with a constant condition. */
        boolean unconditional,
        /** Relative pool weight at roll time; negative counts as 0. */
        int weight,
        /** Tiers the stat rolls on. */
        List<Integer> tiers) {
    /** Default for an absent tier list. */
    public static final List<Integer> ALL_TIERS = List.of(1, 2, 3);

    /** Default pool weight. */
    public static final int DEFAULT_WEIGHT = 10;

    /**
     * Every field except adjective, description, fits and amount is optional, with the defaults
     * shown. The fits list must be present but may be empty.
     */
    public static final Codec<TraitStat> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("id", "").forGetter(TraitStat::id),
            Codec.STRING.fieldOf("adjective").forGetter(TraitStat::adjective),
            Codec.STRING.fieldOf("description").forGetter(TraitStat::description),
            // Fit names are written in lower case.
            Codec.STRING.xmap(s -> Schematics.Fit.valueOf(s.toUpperCase(Locale.ROOT)),
                            f -> f.name().toLowerCase(Locale.ROOT))
                    .listOf().fieldOf("fits").forGetter(TraitStat::fits),
            BuiltInRegistries.ATTRIBUTE.holderByNameCodec()
                    .optionalFieldOf("attribute").forGetter(s -> Optional.ofNullable(s.attribute())),
            AttributeModifier.Operation.CODEC
                    .optionalFieldOf("operation", AttributeModifier.Operation.ADD_VALUE)
                    .forGetter(TraitStat::operation),
            Tiered.CODEC.fieldOf("amount").forGetter(TraitStat::amount),
            Codec.BOOL.optionalFieldOf("percent", false).forGetter(TraitStat::percent),
            TraitEffectTypes.CODEC.listOf().optionalFieldOf("effects", List.of())
                    .forGetter(TraitStat::effects),
            Codec.BOOL.optionalFieldOf("unconditional", false).forGetter(TraitStat::unconditional),
            Codec.INT.optionalFieldOf("weight", DEFAULT_WEIGHT).forGetter(TraitStat::weight),
            Codec.INT.listOf().optionalFieldOf("tiers", ALL_TIERS).forGetter(TraitStat::tiers)
    ).apply(i, (id, adj, desc, fits, attr, op, amount, pct, effects, uncond, w, tiers) -> new TraitStat(id, adj, desc, fits, attr.orElse(null), op, amount, pct, effects, uncond, w, tiers)));

    public static final JsonOverlayLoader<TraitStat> LOADER =
            new JsonOverlayLoader<>("trait_stats", CODEC);

    /**
     * Copies every other component unchanged, so a new record component must be added here too.
     */
    public TraitStat withId(String id) { return new TraitStat(id, adjective, description, fits, attribute, operation, amount, percent, effects, unconditional, weight, tiers); }

    /** Summed area-blow bonus of the effects at a tier; 0 when none carries it. */
    public double areaBlowBonus(int conditionTier) {
        double n = 0;
        for (TraitEffect e : effects) n += e.areaBlowBonus(conditionTier);
        return n;
    }

    /** Summed PvP damage bonus of the effects at a tier; 0 when none carries it. */
    public double pvpDamage(int conditionTier) {
        double n = 0;
        for (TraitEffect e : effects) n += e.pvpDamage(conditionTier);
        return n;
    }

    /** Summed PvP projectile damage bonus of the effects at a tier. */
    public double pvpProjectileDamage(int conditionTier) {
        double n = 0;
        for (TraitEffect e : effects) n += e.pvpProjectileDamage(conditionTier);
        return n;
    }

    /** Summed PvP resist of the effects at a tier; 0 when none carries it. */
    public double pvpResist(int conditionTier) {
        double n = 0;
        for (TraitEffect e : effects) n += e.pvpResist(conditionTier);
        return n;
    }

    /** Summed bonus drop levels of the effects at a tier. */
    public int bonusDropLevels(int conditionTier) {
        int n = 0;
        for (TraitEffect e : effects) n += e.bonusDropLevels(conditionTier);
        return n;
    }

    /** Summed projectile damage of the effects at a tier. */
    public double projectileDamage(int conditionTier) {
        double n = 0;
        for (TraitEffect e : effects) n += e.projectileDamage(conditionTier);
        return n;
    }

    /** Union of the noise kinds the effects silence at a tier. */
    public Set<NoiseKind> silences(int conditionTier) {
        // A fresh set is returned on each call, so callers may change it without touching the
        // effects.
        EnumSet<NoiseKind> out = EnumSet.noneOf(NoiseKind.class);
        for (TraitEffect e : effects) out.addAll(e.silences(conditionTier));
        return out;
    }

    /** Summed visibility reduction of the effects at a tier. */
    public double visibilityReduction(int conditionTier) {
        double n = 0;
        for (TraitEffect e : effects) n += e.visibilityReduction(conditionTier);
        return n;
    }

    /** Summed extraction ticks saved by the effects at a tier. */
    public int extractionTicksSaved(int conditionTier) {
        int n = 0;
        for (TraitEffect e : effects) n += e.extractionTicksSaved(conditionTier);
        return n;
    }

    /** Summed bonus slots of the effects at a tier. */
    public int bonusSlots(int conditionTier) {
        int n = 0;
        for (TraitEffect e : effects) n += e.bonusSlots(conditionTier);
        return n;
    }

    /** True when any tier grants bonus slots. */
    public boolean discrete() {
        // Only tiers 1 to 3 are checked.
        return bonusSlots(1) != 0 || bonusSlots(2) != 0 || bonusSlots(3) != 0;
    }

    /** Whether the stat rolls on this tier. */
    public boolean hasTier(int tier) {
        // Exact membership, so an empty tier list means the stat rolls on no tier.
        return this.tiers.contains(tier);
    }

    /** Suits a fit scope when any fit is ANY_GEAR or lies within the scope. */
    public boolean suitsFit(Schematics.Fit scope) {
        for (Schematics.Fit f : fits) {
            // ANY_GEAR suits every scope, whether or not isWithin accepts it.
            if (f == Schematics.Fit.ANY_GEAR || f.isWithin(scope)) return true;
        }
        return false;
    }

    /** Suits an item when any fit matches it ({@link Schematics.Fit#test}). */
    public boolean suits(ItemStack stack) {
        for (Schematics.Fit f : fits) {
            // With an empty fits list no stack is suited.
            if (f.test(stack)) return true;
        }
        return false;
    }

    /** Comma-separated list of what the stat applies to, CATEGORY fits
     *  left out; "All Equipment" when nothing is listed. */
    public String appliesTo() {
        StringBuilder out = new StringBuilder();
        for (Schematics.Fit f : fits) {
            // When every fit is CATEGORY, the result is "All Equipment".
            if (f == Schematics.Fit.CATEGORY) continue; // shows nothing
            if (out.length() > 0) out.append(", ");
            out.append(f.appliesTo(null));
        }
        return out.length() == 0 ? "All Equipment" : out.toString();
    }

    /** Amount at a tier times the condition's power. */
    public double valueAt(int conditionTier, double power) {
        // Example: an amount of 0.1 at this tier with power 1.5 gives 0.15.
        return amount.at(conditionTier) * power;
    }
}
