package com.renrito.exfilcraft.schematic;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantBench;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Encoded-schematic helpers — what the cryptic schematic stores and
 * how its decipher roll resolves. A cryptic schematic carries a
 * {@code SCHEMATIC_CATEGORY} (BenchScope name) and {@code SCHEMATIC_TIER}
 * (1/2/3) data component; deciphering it yields a
 * {@link SchematicTemplateItem} of that tier.
 */
public final class Decipher {
    private Decipher() {}

    /** Tier stamped on a sealed schematic, clamped to {@code 1..3}. */
    public static int tierOf(ItemStack sealed) {
        Integer t = sealed.get(ModDataComponents.SCHEMATIC_TIER.get());
        // A missing tier reads as 1, and stored values are clamped to 1..3, e.g. 0 → 1 and 7 → 3.
        return t == null ? 1 : Math.max(1, Math.min(3, t));
    }

    /** The gear category the sealed schematic is bound to, or {@code null}. */
    public static BenchScope categoryOf(ItemStack sealed) {
        String cat = sealed.get(ModDataComponents.SCHEMATIC_CATEGORY.get());
        if (cat == null) return null;
        // A stored name that is not a BenchScope constant gives null instead of throwing.
        try {
            return BenchScope.valueOf(cat);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Cost is base × mult^(tier − 1), rounded, never below 1. For example, base 10, mult 1.5 and
     * tier 3 give 10 × 2.25 = 22.5, which rounds to 23.
     */
    public static int cost(int tier) {
        int base = ExfilCraftConfig.DECIPHER_COST_BASE.get();
        double mult = ExfilCraftConfig.DECIPHER_COST_TIER_MULTIPLIER.get();
        return (int) Math.max(1, Math.round(base * Math.pow(mult, tier - 1)));
    }

    /**
     * Outcome for decipher: the sealed schematic's encoded category must
     * match the bench scope; the encoded tier is read off the item and a
     * blank {@link SchematicTemplateItem} of that tier is offered at the
     * tier's cost.
     */
    public static EnchantBench.Outcome preview(BenchScope scope, ItemStack sealed) {
        BenchScope encoded = categoryOf(sealed);
        // A missing or unreadable category fails the same way as a mismatched one.
        if (encoded == null || encoded != scope) {
            return EnchantBench.Outcome.fail(EnchantBench.Result.WRONG_DECIPHERER);
        }
        int tier = tierOf(sealed);
        ItemStack blank = read(tier);
        // An empty blank template is reported as nothing to decipher rather than as OK.
        if (blank.isEmpty()) return EnchantBench.Outcome.fail(EnchantBench.Result.NOTHING_TO_DECIPHER);
        return new EnchantBench.Outcome(EnchantBench.Result.OK, blank, cost(tier));
    }

    /** Internal: the blank template shown in the result slot. */
    private static ItemStack read(int tier) {
        return SchematicTemplateItem.blank(tier);
    }

    /**
     * The decipher roll. Returns {@link ItemStack#EMPTY} when no trait
     * rolls, otherwise a {@link SchematicTemplateItem} carrying the rolled
     * trait at {@code tier}.
     */
    public static ItemStack roll(BenchScope scope, int tier, RandomSource rng) {
        RolledTrait rolled = TraitRolls.roll(rng, fitOf(scope), tier);
        return rolled == null ? ItemStack.EMPTY : SchematicTemplateItem.of(rolled, tier);
    }

    /**
     * The trait {@link Schematics.Fit} a bench scope's materia can carry.
     * Scopes without a dedicated fit fall back to {@code ANY_GEAR}.
     */
    public static Schematics.Fit fitOf(BenchScope scope) {
        // Every scope not listed here, BOOKS and ROD included, maps to ANY_GEAR.
        return switch (scope) {
            case WEAPON  -> Schematics.Fit.WEAPON;
            case TOOL    -> Schematics.Fit.TOOL;
            case ARMOR   -> Schematics.Fit.ARMOUR;
            case BOW     -> Schematics.Fit.RANGED;
            default      -> Schematics.Fit.ANY_GEAR;
        };
    }
}
