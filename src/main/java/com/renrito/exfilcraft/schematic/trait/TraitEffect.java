package com.renrito.exfilcraft.schematic.trait;

import com.mojang.serialization.MapCodec;

import java.util.Set;

/**
 * Mechanical payload of a trait. Every hook defaults to zero so an effect only
 * implements the aspects it cares about.
 *
 * <p>{@code tier} is the trait's resolved tier for that instance; scaling
 * effects resolve themselves against it. Intrinsic effects ignore it.
 */
public interface TraitEffect {
    /** Extra inventory slots granted. */
    default int bonusSlots(int tier) { return 0; }
    /** Extraction-channel time saved, in ticks. */
    default int extractionTicksSaved(int tier) { return 0; }
    /** Reduction to visibility. */
    default double visibilityReduction(int tier) { return 0.0D; }
    /** Noise categories silenced. */
    default Set<NoiseKind> silences(int tier) { return Set.of(); }

    /** Extra projectile damage. */
    default double projectileDamage(int tier) { return 0.0D; }
    /** Bonus to area blows. */
    default double areaBlowBonus(int tier) { return 0.0D; }

    /** Extra damage dealt to other players. */
    default double pvpDamage(int tier) { return 0.0D; }
    /** Extra projectile damage dealt to other players. */
    default double pvpProjectileDamage(int tier) { return 0.0D; }
    /** Resistance to damage from other players. */
    default double pvpResist(int tier) { return 0.0D; }
    /** Extra loot levels applied to drops. */
    default int bonusDropLevels(int tier) { return 0; }

    /**
     * Must return the very instance given to TraitEffectTypes.register. idOf matches by reference,
     * so a separate but equivalent codec object fails encoding with IllegalStateException. Scaling
     * effects pass tier straight to Tiered.at, which treats it as 1-based.
     */
    MapCodec<? extends TraitEffect> codec();
}
