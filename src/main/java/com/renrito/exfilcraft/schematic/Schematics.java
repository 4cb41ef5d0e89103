package com.renrito.exfilcraft.schematic;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.item.AreaBlowWeapon;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

/**
 * The Schematic ENGINE — data and rules only, no items. What lives here is:
 * <ul>
 *   <li>the {@link Fit} scopes and which gear qualifies for each; and</li>
 *   <li>{@linkplain #sealed(RandomSource, int) the sealed cache} — sealed
 *       schematics by category and tier, plus the tier's rarity, colour
 *       and numeral.</li>
 * </ul>
 */
public final class Schematics {
    private Schematics() {}

    /** Maximum {@code bonus_slots} any single rolled trait line may grant. */
    public static final int MAX_BONUS_SLOTS = 1;

    /**
     * Which gear class a rolled trait can roll onto. {@code CATEGORY} =
     * whichever category the bench is enchanting. {@code ANY_GEAR} = anything
     * durability-enchantable. The rest name specific gear classes.
     */
    public enum Fit {
        /** Resolved to the bench's gear category at roll time. */
        CATEGORY,
        /**
         * Any item tagged durability-enchantable.
         */
        ANY_GEAR,
        /** Helmet only. */
        HELMET,
        /** Chestplate only. */
        CHESTPLATE,
        /** Leggings only. */
        LEGGINGS,
        /** Boots only. */
        BOOTS,
        /**
         * Any item in the head, chest, leg or foot armor tags.
         */
        ARMOUR,
        /**
         * Only items tagged as swords.
         */
        SWORD,
        /** Any item implementing the {@code AreaBlowWeapon} marker. */
        AREA_BLOW,
        /**
         * Only swords, axes, spears, tridents and the mod's weapons tag.
         */
        BLADE,
        /**
         * Everything BLADE accepts, plus mace-enchantable items.
         */
        WEAPON,
        TOOL,
        RANGED;

        /** Trident OR spear ({@code #minecraft:spears}). */
        private static boolean spearLike(ItemStack s) {
            return s.is(ItemTags.SPEARS) || s.is(Items.TRIDENT);
        }

        /**
         * Structural scope inclusion — does a trait rolled for {@code this} scope
         * qualify for a scope {@code scope}. The per-slot armor scopes fold into
         * ARMOUR; BLADE/AREA_BLOW/SWORD fold into WEAPON.
         */
        public boolean isWithin(Schematics.Fit scope) {
            // Inclusion runs one way only. HELMET is within ARMOUR, but ARMOUR is not within
            // HELMET. Every other fit is within nothing but itself.
            if (this == scope) return true;
            return switch (this) {
                case HELMET, CHESTPLATE, LEGGINGS, BOOTS -> scope == ARMOUR;
                case BLADE, SWORD, AREA_BLOW -> scope == WEAPON;
                default -> false;
            };
        }

        /** Whether {@code stack} qualifies for this fit. */
        public boolean test(ItemStack stack) {
            return switch (this) {
                // CATEGORY puts no item restriction of its own, so every stack passes.
                case CATEGORY -> true;
                case ANY_GEAR -> stack.is(ItemTags.DURABILITY_ENCHANTABLE);
                case HELMET -> stack.is(ItemTags.HEAD_ARMOR);
                case CHESTPLATE -> stack.is(ItemTags.CHEST_ARMOR);
                case LEGGINGS -> stack.is(ItemTags.LEG_ARMOR);
                case BOOTS -> stack.is(ItemTags.FOOT_ARMOR);
                case ARMOUR -> stack.is(ItemTags.HEAD_ARMOR)
                        || stack.is(ItemTags.CHEST_ARMOR)
                        || stack.is(ItemTags.LEG_ARMOR)
                        || stack.is(ItemTags.FOOT_ARMOR);
                case SWORD -> stack.is(ItemTags.SWORDS);
                // Keys on the marker interface rather than an item tag.
                case AREA_BLOW -> stack.getItem() instanceof AreaBlowWeapon;
                // Swords, axes, spears and the mod's weapons tag — no maces.
                case BLADE ->
                        stack.is(ItemTags.SWORDS)
                        || stack.is(ItemTags.AXES)
                        || spearLike(stack)
                        || stack.is(ModItemTags.WEAPONS);
                // Everything BLADE accepts, plus mace-enchantable items.
                case WEAPON ->
                        stack.is(ItemTags.SWORDS)
                        || stack.is(ItemTags.AXES)
                        || spearLike(stack)
                        || stack.is(ModItemTags.WEAPONS)
                        || stack.is(ItemTags.MACE_ENCHANTABLE);
                case TOOL -> stack.is(ItemTags.PICKAXES)
                        || stack.is(ItemTags.AXES)
                        || stack.is(ItemTags.SHOVELS)
                        || stack.is(ItemTags.HOES);
                // Bows + crossbows.
                case RANGED -> stack.is(ItemTags.BOW_ENCHANTABLE)
                        || stack.is(ItemTags.CROSSBOW_ENCHANTABLE);
            };
        }

        /**
         * Player-facing label of what gear a schematic of this fit applies to.
         * {@code bucket} supplies the noun only for {@code CATEGORY}.
         */
        public String appliesTo(BenchScope bucket) {
            return switch (this) {
                // bucket is dereferenced only for CATEGORY. Other fits ignore it, even when it is
                // null.
                case CATEGORY -> bucket.gearLabel() + " Equipment";
                case ANY_GEAR -> "All Equipment";
                case HELMET -> "Helmets";
                case CHESTPLATE -> "Chestplates";
                case LEGGINGS -> "Leggings";
                case BOOTS -> "Boots";
                case ARMOUR -> "Armor";
                case SWORD -> "Swords";
                case AREA_BLOW -> "Greatswords & Warhammers";
                case BLADE -> "Swords, Axes & Spears";
                case WEAPON -> "Weapons";
                case TOOL -> "Tools";
                case RANGED -> "Bows & Crossbows";
            };
        }

        /** Lowercase noun phrase naming the gear this fit applies to. */
        public String label() {
            return switch (this) {
                // CATEGORY has no fixed noun, so its label is empty.
                case CATEGORY -> "";
                case ANY_GEAR -> "any gear";
                case HELMET -> "helmets";
                case CHESTPLATE -> "chestplates";
                case LEGGINGS -> "leggings";
                case BOOTS -> "boots";
                case ARMOUR -> "armor";
                case SWORD -> "swords";
                case AREA_BLOW -> "greatswords and warhammers";
                case BLADE -> "swords, axes and spears";
                case WEAPON -> "weapons";
                case TOOL -> "tools";
                case RANGED -> "bows and crossbows";
            };
        }
    }

    // =====================================================================
    // Loot-bag seeding — sealed schematics
    // =====================================================================

    /**
     * Pull one random SEALED schematic. A tier with no decipherable category
     * falls back to the next lower tier; if all tiers are dry it returns
     * {@link ItemStack#EMPTY}.
     */
    public static ItemStack sealed(RandomSource rng, int tier) {
        BenchScope[] all = BenchScope.values();
        // The search counts down from the requested tier. For example, tier 3 with nothing
        // offerable tries 2 and then 1. A tier of 0 or below starts at 1.
        for (int t = Math.max(1, tier); t >= 1; t--) {
            List<BenchScope> offerable = new ArrayList<>();
            for (BenchScope s : all) if (canDecipher(s, t)) offerable.add(s);
            if (offerable.isEmpty()) continue;
            // Each offerable scope at the found tier has an equal chance.
            return sealed(offerable.get(rng.nextInt(offerable.size())), t);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Whether {@code scope} can roll a trait at decipher tier {@code tier}:
     * some registered trait stat must suit the scope's fit and have that tier.
     * {@code BOOKS}/{@code ROD} never can.
     */
    public static boolean canDecipher(BenchScope scope, int tier) {
        if (scope == BenchScope.BOOKS || scope == BenchScope.ROD) return false;  // no trait stat — never a trait bag
        // The scope is checked through the same fit that Decipher.roll uses, so a scope offered
        // here can actually roll a trait.
        Schematics.Fit fit = Decipher.fitOf(scope);
        // Every registered stat is scanned on each call.
        for (TraitStat stat : TraitRolls.allStats().values()) {
            if (stat.suitsFit(fit) && stat.hasTier(tier)) return true;
        }
        return false;
    }

    /** Build a sealed schematic — category + tier data components and the
     *  tier's rarity. */
    public static ItemStack sealed(BenchScope category, int tier) {
        // The tier is stored without clamping. Decipher.tierOf clamps it when read back.
        ItemStack out = new ItemStack(ModItems.CRYPTIC_SCHEMATIC.get());
        out.set(ModDataComponents.SCHEMATIC_CATEGORY.get(), category.name());
        out.set(ModDataComponents.SCHEMATIC_TIER.get(), tier);
        out.set(DataComponents.RARITY, rarityOf(tier));
        return out;
    }

    /** The rarity shown for a tier; unknown tiers fall to tier 3's. */
    public static Rarity rarityOf(int tier) {
        // Tier 1 shows as RARE and tier 2 as UNCOMMON. Every other value, including 0 and 4, gets
        // EPIC.
        return switch (tier) {
            case 1 -> Rarity.RARE;
            case 2 -> Rarity.UNCOMMON;
            default -> Rarity.EPIC;
        };
    }

    /**
     * The colour of a tier. Tiers 1–3 are the pool; an unknown tier falls to
     * tier 3's colour.
     *
     * @param tier 1=I, 2=II, 3=III
     */
    public static ChatFormatting colourOf(int tier) {
        // Every value other than 1 and 2, including 0 and negatives, takes tier 3's colour.
        return switch (tier) {
            case 1 -> ChatFormatting.AQUA;          // rune I — cyan
            case 2 -> ChatFormatting.YELLOW;        // rune II — gold
            default -> ChatFormatting.LIGHT_PURPLE; // rune III — magenta
        };
    }

    /** The roman numeral for a tier — see {@link #colourOf}. */
    public static String roman(int tier) {
        // Every value other than 1 and 2 prints "III".
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            default -> "III";
        };
    }

    /** Tier stamped on a sealed schematic, or 1 when none is stamped. */
    public static int tierOf(ItemStack stack) {
        // Unlike Decipher.tierOf, this does not clamp, so a stored 7 stays 7.
        Integer t = stack.get(ModDataComponents.SCHEMATIC_TIER.get());
        return t == null ? 1 : t;
    }

    /** Every sealed schematic each category offers, per eligible tier. */
    public static List<ItemStack> allSealed() {
        List<ItemStack> out = new ArrayList<>();
        for (BenchScope s : BenchScope.values()) {
            // Only tiers 1 to 3 are listed, the same range Decipher.tierOf clamps to.
            for (int t = 1; t <= 3; t++) {
                if (canDecipher(s, t)) out.add(sealed(s, t));
            }
        }
        return out;
    }

    // =====================================================================
    // Rolled gear traits
    // =====================================================================

    /**
     * Tier-bonus readout — {@code bonus_slots} for {@code stack}'s rolled
     * trait, capped by {@link #MAX_BONUS_SLOTS}. Returns 0 for traitless gear
     * or an unknown stat.
     */
    public static int bonusSlots(ItemStack stack) {
        RolledTrait trait = RolledTrait.of(stack);
        if (trait == null) return 0;
        // An unknown stat id gives null, which is read as no bonus.
        TraitRolls.StatText stat = TraitRolls.statText(trait.statId());
        if (stat == null) return 0;
        // Only the upper bound is capped. A stat value of 3 gives 1, and a negative value passes
        // through unchanged.
        return Math.min(MAX_BONUS_SLOTS, stat.bonusSlots(trait.effectiveTier()));
    }
}
