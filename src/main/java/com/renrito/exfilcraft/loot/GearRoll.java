package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.enchant.BannedEnchantments;
import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.GearName;
import com.renrito.exfilcraft.item.UnidentifiedBookItem;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The shared gear roll: picks an item off the material ladders below (or a fixed {@link Material}
 * table), then dresses it with a trait, enchantments and wear.
 *
 * Three knobs:
 * <ul>
 *   <li><b>material</b> — the {@linkplain #WEAPONS ladders}, one rung per {@link GearTier#level};</li>
 *   <li><b>damage</b> — {@link GearTier#rollDamage};</li>
 *   <li><b>trait</b> — {@link GearTier#traitChance}/{@link GearTier#rollTraitTier},
 *       rolled through {@link TraitRolls#roll}.</li>
 * </ul>
 */
public final class GearRoll {

    // Ladders with any rank-pack overlay applied; null until first use or after a reload.
    private static Rung[] melee;
    private static Rung[] tools;
    private static Rung[] armour;
    private static Rung[] rangedGear;
    private static Rung[] fullMelee;

    /**
     * Static members only; never instantiated.
     */
    private GearRoll() {}

    /**
     * What shape of gear to drop.
     *
     * <ul>
     *   <li>{@link #WEAPON} — melee only.</li>
     *   <li>{@link #TOOL} — pickaxe/shovel/hoe/axe.</li>
     *   <li>{@link #ARMOUR} — any worn armour slot.</li>
     *   <li>{@link #RANGED} — bow, crossbow, trident, fishing rod or tiered shield.</li>
     *   <li>{@link #ANY} — random across weapon/tool/armour/ranged.</li>
     * </ul>
     */
    public enum Kind { WEAPON, TOOL, ARMOUR, RANGED, ANY }

    /**
     * Which melee pool rolls: vanilla alone, or vanilla plus our weapons.
     *
     * {@link #FULL} widens every melee rung with the custom weapons ({@link #fullWeapons} appends them
     * to each vanilla band).
     */
    public enum WeaponPool { VANILLA, FULL }

    /**
     * A fixed material table: weapons and armour of one metal, picked instead of the ladders.
     */
    public enum Material {
        /**
         * Each table is picked uniformly: IRON's weapon pick is sword or axe at 1/2 each.
         */
        IRON(
                new Item[]{ Items.IRON_SWORD, Items.IRON_AXE },
                new Item[]{ Items.IRON_HELMET, Items.IRON_CHESTPLATE,
                        Items.IRON_LEGGINGS, Items.IRON_BOOTS }),
        GOLD(
                new Item[]{ Items.GOLDEN_SWORD, Items.GOLDEN_AXE },
                new Item[]{ Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE,
                        Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS });

        private final Item[] weapons, armour;

        Material(Item[] weapons, Item[] armour) {
            this.weapons = weapons;
            this.armour = armour;
        }

        /** Uniform over the weapon table for {@link Kind#WEAPON}, the armour table for every other kind. */
        @Nullable Item pick(RandomSource rng, Kind kind, @Nullable Predicate<Item> accept) {
            // TOOL, ARMOUR, RANGED and ANY all draw from the armour table; only WEAPON uses the
            // weapon one.
            return pickFrom(rng, kind == Kind.WEAPON ? weapons : armour, accept);
        }
    }

    /** Gated roll of one item off the vanilla ladders. */
    public static ItemStack roll(ServerLevel level, RandomSource rng, GearTier tier, Kind kind) {
        return roll(level, rng, tier, kind, null);
    }

    /**
     * One gated roll: {@link GearTier#gearChance} decides IF (else {@link ItemStack#EMPTY}); the
     * {@code material} table when non-null, otherwise the ladders, decide WHAT; {@link #dress} finishes it.
     */
    public static ItemStack roll(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material, WeaponPool pool) {
        return roll(level, rng, tier, kind, material, pool, 1f);
    }

    /**
     * {@link #roll(ServerLevel, RandomSource, GearTier, Kind, Material, WeaponPool)} plus an explicit
     * {@code chanceScale} multiplying the drop gate.
     */
    public static ItemStack roll(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material, WeaponPool pool, float chanceScale) {
        // nextFloat is in [0,1), so a product of 0 never drops and a product of 1 or more always
        // drops. gearChance 0.5 with chanceScale 0.5 drops 25% of the time.
        if (rng.nextFloat() >= tier.gearChance() * chanceScale) {
            return ItemStack.EMPTY;
        }
        return rollGuaranteed(level, rng, tier, kind, material, pool);
    }

    /**
     * {@link #roll(ServerLevel, RandomSource, GearTier, Kind, Material, WeaponPool, float)} with an
     * {@code accept} predicate threaded into the item pick.
     */
    public static ItemStack roll(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material, WeaponPool pool, float chanceScale,
            @Nullable Predicate<Item> accept) {
        // The drop gate is drawn before the pick; accept narrows what is picked, not whether
        // anything is.
        if (rng.nextFloat() >= tier.gearChance() * chanceScale) {
            return ItemStack.EMPTY;
        }
        return rollGuaranteed(level, rng, tier, kind, material, pool, accept);
    }

    /**
     * Like the gated {@link #roll} with {@code accept}, but the ladder pick descends to lower rungs when
     * the accepted pool leaves the tier's rung empty (see {@link #pickItemDescending}).
     */
    public static ItemStack rollForSlot(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material, WeaponPool pool, float chanceScale,
            @Nullable Predicate<Item> accept) {
        if (rng.nextFloat() >= tier.gearChance() * chanceScale) {
            return ItemStack.EMPTY;
        }
        // From here accept is never null, so every pick below takes the filtered path.
        accept = withTierGate(level, accept);
        // Shaped cast picks straight off its own metal's table; the default path descends the rungs, so a roll
        // whose pool the caller emptied still finds the rung that has one.
        Item item = material != null ? material.pick(rng, kind, accept)
                : pickItemDescending(rng, tier, kind, pool, accept);
        // A null pick means no rung down to 0 had an accepted item; the empty stack is returned
        // without dressing.
        return item == null ? ItemStack.EMPTY : dress(level, rng, tier, new ItemStack(item));
    }

    /** The gated roll off the vanilla weapon pool, optionally pinned to a {@link Material} table. */
    public static ItemStack roll(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material) {
        return roll(level, rng, tier, kind, material, WeaponPool.VANILLA);
    }

    /** {@link #roll} without the {@link GearTier#gearChance} gate: always pick an item and dress it. */
    public static ItemStack rollGuaranteed(ServerLevel level, RandomSource rng, GearTier tier, Kind kind) {
        return rollGuaranteed(level, rng, tier, kind, null);
    }

    private static ItemStack rollGuaranteed(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material) {
        return rollGuaranteed(level, rng, tier, kind, material, WeaponPool.VANILLA);
    }

    public static ItemStack rollGuaranteed(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material, WeaponPool pool) {
        return rollGuaranteed(level, rng, tier, kind, material, pool, null);
    }

    /**
     * The caller's {@code accept} (if any) composed with {@link TierMaterials#allowedIn(ServerLevel)}.
     */
    private static Predicate<Item> withTierGate(ServerLevel level, @Nullable Predicate<Item> accept) {
        Predicate<Item> gate = TierMaterials.allowedIn(level);
        return accept == null ? gate : gate.and(accept);
    }

    private static ItemStack rollGuaranteed(ServerLevel level, RandomSource rng, GearTier tier, Kind kind,
            @Nullable Material material, WeaponPool pool, @Nullable Predicate<Item> accept) {
        // With the tier gate composed in, even this ungated path returns EMPTY when nothing on the
        // rung passes. Unlike rollForSlot, it does not descend to lower rungs.
        accept = withTierGate(level, accept);
        Item item = material != null ? material.pick(rng, kind, accept) : pickItem(rng, tier, kind, pool, accept);
        return item == null ? ItemStack.EMPTY : dress(level, rng, tier, new ItemStack(item));
    }

    /**
     * The uniform dress applied to a rolled stack: the trait roll ({@link #applyTrait}), the tier
     * enchants ({@link #applyEnchantments}) and weathering ({@link #applyWear}).
     */
    public static ItemStack dress(ServerLevel level, RandomSource rng, GearTier tier, ItemStack stack) {
        // The order fixes which random draws each stage takes, so moving a stage shifts every
        // later one. Enchants are rolled on a stack that already carries its trait.
        applyTrait(level, rng, stack, tier);
        applyEnchantments(level, rng, stack, tier);
        applyWear(rng, stack, tier);
        return stack;
    }

    /**
     * Weathers {@code stack} by {@code tier}'s {@link GearTier#rollDamage}, without trait or enchants.
     * {@code applyWear} is private, so this is the public entry to it.
     */
    public static void wear(RandomSource rng, GearTier tier, ItemStack stack) {
        applyWear(rng, stack, tier);
    }

    /**
     * The extras one container rolls: a gated gear roll of {@link Kind#ANY}, a possible
     * {@link UnidentifiedBookItem unidentified book}, a possible sealed schematic, the dimension's upgrade
     * template, and in the deep dark a possible staff and launcher.
     */
    public static void rollContainerExtras(ServerLevel level, RandomSource rng, GearTier tier,
            Consumer<ItemStack> out) {
        // The gear roll has its own gate; an empty result is dropped rather than emitted.
        ItemStack gear = roll(level, rng, tier, Kind.ANY);
        if (!gear.isEmpty()) out.accept(gear);
        rollBook(rng, tier, out);
        // Sealed schematic at the tier's schematic chance.
        if (rng.nextFloat() < tier.schematicChance()) {
            ItemStack sealed = Schematics.sealed(rng, tier.rollSchematicTier(rng));
            if (!sealed.isEmpty()) out.accept(sealed);
        }
        rollUpgradeTemplate(level, rng, tier, out);
        // The staff and the launcher each get their own independent chance, and only in the deep
        // dark. A launcher emits two stacks.
        if (ModDimensions.isDeepDarkLevel(level.dimension())) {
            if (rng.nextFloat() < tier.staffChance()) out.accept(rollStaff(rng, tier));

            if (rng.nextFloat() < tier.launcherChance()) rollLauncher(rng, tier).forEach(out);
        }
    }

    /**
     * Rolls the dimension's upgrade template at the tier's {@link GearTier#templateChance}. No-op where
     * the level has no template (see {@link #templateFor}).
     */
    public static void rollUpgradeTemplate(ServerLevel level, RandomSource rng, GearTier tier,
            Consumer<ItemStack> out) {
        Item template = templateFor(level);
        // With no template, no random draw is taken.
        if (template == null) return;
        if (rng.nextFloat() < tier.templateChance()) out.accept(new ItemStack(template));
    }

    /**
     * The upgrade template a level rolls: Echo in the deep dark, Enderite in the End raid, Netherite in
     * the Nether raid; {@code null} for every other level.
     */
    private static Item templateFor(ServerLevel level) {
        ResourceKey<Level> dim = level.dimension();
        // The checks run in order, so the first dimension test that matches decides the template.
        if (ModDimensions.isDeepDarkLevel(dim)) {
            return ModItems.ECHO_UPGRADE_TEMPLATE.get();
        }
        if (ModDimensions.isEndRaidLevel(dim)) {
            return ModItems.ENDERITE_UPGRADE_TEMPLATE.get();
        }
        if (ModDimensions.isNetherRaidLevel(dim)) {
            return Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE;
        }
        return null;
    }

    /**
     * The {@link GearTier#bookChance} roll for one container, skipped when book loot is disabled in the
     * config.
     */
    public static void rollBook(RandomSource rng, GearTier tier, Consumer<ItemStack> out) {
        // The config is checked first, so with book loot off no random draw is taken.
        if (ExfilCraftConfig.BOOK_LOOT_ENABLED.get()
                && rng.nextFloat() < tier.bookChance()) {
            out.accept(new ItemStack(bookOfTier(tier.rollBookTier(rng))));
        }
    }

    /** The {@link UnidentifiedBookItem} for a book {@code tier} of 1..3 (clamped). */
    public static Item bookOfTier(int tier) {
        // Out-of-range tiers clamp to the nearest end: 0 becomes 1 and 5 becomes 3.
        return switch (Math.min(3, Math.max(1, tier))) {
            case 2 -> ModItems.UNIDENTIFIED_BOOK_2.get();
            case 3 -> ModItems.UNIDENTIFIED_BOOK_3.get();
            default -> ModItems.UNIDENTIFIED_BOOK_1.get();
        };
    }

    /** One staff roll — a fresh Echo Staff, weathered. */
    public static ItemStack rollStaff(RandomSource rng, GearTier tier) {
        ItemStack staff = new ItemStack(ModItems.ECHO_STAFF.get());
        applyWear(rng, staff, tier);
        return staff;
    }

    /** One launcher roll — the Echo Bow/Crossbow (coin-flip either) plus 4–12 Echo Arrows. */
    public static List<ItemStack> rollLauncher(RandomSource rng, GearTier tier) {
        ItemStack weapon = new ItemStack(rng.nextBoolean()
                ? ModItems.ECHO_BOW.get() : ModItems.ECHO_CROSSBOW.get());
        applyWear(rng, weapon, tier);
        // nextInt(9) gives 0..8, so the stack holds 4..12 arrows.
        return List.of(weapon, new ItemStack(ModItems.ECHO_ARROW.get(), 4 + rng.nextInt(9)));
    }

    // ------------------------------------------------------------------
    // Stages — enchants, wear, trait
    // ------------------------------------------------------------------

    /** Enchanting-table draws made before giving up on reaching the wanted enchant count. */
    private static final int MAX_ENCHANT_ATTEMPTS = 12;

    /**
     * Enchant roll — up to the stack's slot cap. Stamps onto vanilla's
     * {@link DataComponents#ENCHANTMENTS}. The {@link BannedEnchantments denylist} is removed from the
     * pool before drawing.
     */
    private static void applyEnchantments(ServerLevel level, RandomSource rng,
            ItemStack stack, GearTier tier) {
        int cap = EnchantSlots.capOf(stack);
        // A negative slot cap is passed on as 0.
        int want = tier.rollEnchantmentCount(rng, Math.max(0, cap));
        if (want <= 0) return;
        // Draw repeatedly off a copy of the stack, keeping new compatible enchants until the count is met.
        Map<Holder<Enchantment>, Integer> kept = new LinkedHashMap<>();
        // Gives up after twelve draws even if fewer than want enchants were kept, so a stack can
        // come out with fewer enchants than were rolled, or with none.
        for (int attempt = 0; attempt < MAX_ENCHANT_ATTEMPTS && kept.size() < want; attempt++) {
            // The pool is rebuilt inside the loop because a Java Stream can be consumed only once;
            // one stream shared across attempts would throw on the second.
            Stream<Holder<Enchantment>> pool = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .listElements()
                    .map(h -> (Holder<Enchantment>) h)
                    .filter(GearRoll::allowed);
            // Each attempt enchants a fresh copy, so the real stack stays bare until the end and
            // every draw starts from the same unenchanted item rather than one carrying earlier
            // attempts' enchants.
            ItemEnchantments got = EnchantmentHelper.enchantItem(rng, stack.copy(),
                    tier.enchantLevel(), pool).getEnchantments();
            for (Holder<Enchantment> ench : got.keySet()) {
                if (kept.size() >= want) break;
                if (kept.containsKey(ench)) continue;
                // Stop two mutex enchants (Sharpness + Smite) stacking just
                // because they were judged in different attempts.
                if (!compatibleWithAll(ench, kept.keySet())) continue;
                kept.put(ench, got.getLevel(ench));
            }
        }
        // When nothing was kept, the enchantment component is left as it was rather than set to an
        // empty list.
        if (kept.isEmpty()) return;
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // The LinkedHashMap keeps the order in which enchants were first accepted, and that order
        // is what gets stamped.
        kept.forEach(out::set);
        stack.set(DataComponents.ENCHANTMENTS, out.toImmutable());
    }

    /** Mutual compatibility per vanilla's {@link Enchantment#areCompatible}. */
    private static boolean compatibleWithAll(Holder<Enchantment> ench,
            Collection<Holder<Enchantment>> chosen) {
        for (Holder<Enchantment> other : chosen) {
            if (!Enchantment.areCompatible(ench, other)) return false;
        }
        return true;
    }

    /** Enchant pool = registry minus {@link BannedEnchantments#is the ban set}. */
    private static boolean allowed(Holder<Enchantment> e) {
        return !BannedEnchantments.is(e);
    }

    /**
     * Wear the stack so it reads as used gear: durability loss (at least 1, never fully broken) and
     * blade consumption scale with {@link GearTier#rollDamage}'s fraction.
     */
    private static void applyWear(RandomSource rng, ItemStack stack, GearTier tier) {
        if (!stack.isDamageableItem()) return;
        float worn = tier.rollDamage(rng);
        int max = stack.getMaxDamage();
        // Damage is clamped to 1..max-1. With max 250, worn 0.3 gives round(75) = 75; worn 0 still
        // gives 1 and worn 1.0 gives 249, so the item never arrives broken. With a max of 1 the
        // upper clamp wins and damage stays 0.
        int damage = Math.min(max - 1, Math.max(1, Math.round(max * worn)));
        stack.setDamageValue(damage);
        applyBladeWear(stack, worn);
    }

    /**
     * A {@link DaggerItem} comes out part-spent: the same wear fraction converts to blades spent out
     * of 16, clamped short of all of them. Nothing is stamped when no blade is spent.
     */
    private static void applyBladeWear(ItemStack stack, float worn) {
        if (!(stack.getItem() instanceof DaggerItem)) return;
        int max = 16;
        // Sixteen blades times the wear fraction, kept below sixteen: worn 0.5 spends 8, worn 1.0
        // would spend 16 but is clamped to 15, and worn 0.02 rounds to 0, so nothing is stamped.
        int spent = Math.clamp(Math.round(max * worn), 0, max - 1);
        if (spent > 0) stack.set(ModDataComponents.BLADES_SPENT.get(), spent);
    }

    /**
     * Trait roll through {@link TraitRolls#roll} at an explicit {@code traitTier}, skipping the
     * {@link GearTier#traitChance} sample.
     *
     * @return the stamped trait, or {@code null} if none could be rolled
     */
    public static com.renrito.exfilcraft.schematic.roll.RolledTrait applyTraitOfTier(
            RandomSource rng, ItemStack stack, int traitTier) {
        // Unlike applyTrait, no traitChance sample is drawn here; the caller's tier is used as
        // given.
        var rolled = TraitRolls.roll(rng, stack, traitTier);
        if (rolled == null) return null;
        stack.set(ModDataComponents.ROLLED_TRAIT.get(), rolled);
        applyName(stack, rolled);
        return rolled;
    }

    /**
     * Roll a random trait for this item, if eligible. The {@code traitChance} sample arms the roll;
     * the trait tier comes from {@link GearTier#rollTraitTier}. Eligibility is {@link TraitRolls#roll}'s.
     */
    private static void applyTrait(ServerLevel level, RandomSource rng, ItemStack stack, GearTier tier) {
        // A miss on the chance sample returns before a tier is rolled or the stack is touched.
        if (rng.nextFloat() >= tier.traitChance()) return;
        int rolledTier = tier.rollTraitTier(rng);
        com.renrito.exfilcraft.schematic.roll.RolledTrait rolled = TraitRolls.roll(rng, stack, rolledTier);
        if (rolled == null) return;   // no eligible trait — nothing to stamp
        stack.set(ModDataComponents.ROLLED_TRAIT.get(), rolled);
        applyName(stack, rolled);
    }

    /** Refresh the stack's {@link GearName} once it carries a trait; traitless stacks are left alone. */
    private static void applyName(ItemStack stack,
            com.renrito.exfilcraft.schematic.roll.RolledTrait trait) {
        if (trait == null) return;
        com.renrito.exfilcraft.item.GearName.refresh(stack);
    }

    // ------------------------------------------------------------------
    // Material ladders.
    // ------------------------------------------------------------------

    /** Pick off the ladder rung for this tier's {@link GearTier#level} (clamped to the top rung). */
    private static @Nullable Item pickItem(RandomSource rng, GearTier tier, Kind kind, WeaponPool pool,
            @Nullable Predicate<Item> accept) {
        Rung[] table = tableFor(rng, kind, pool);
        // A tier level above the top rung uses the top rung: level 9 on a seven-rung ladder picks
        // rung 6.
        return pickFrom(rng, table[Math.min(tier.level(), table.length - 1)], accept);
    }

    /**
     * {@link #pickItem}'s rung, but when the accepted pool leaves that rung empty, descend to the next
     * lower rung that has an accepted item. {@code null} only when no rung down to 0 has one.
     */
    private static @Nullable Item pickItemDescending(RandomSource rng, GearTier tier, Kind kind,
            WeaponPool pool, @Nullable Predicate<Item> accept) {
        Rung[] table = tableFor(rng, kind, pool);
        // Starts at the same clamped rung as pickItem and walks down to rung 0; every rung tried
        // uses up its own random draws.
        for (int row = Math.min(tier.level(), table.length - 1); row >= 0; row--) {
            Item item = pickFrom(rng, table[row], accept);
            if (item != null) return item;
        }
        return null;
    }

    private static Rung[] tableFor(RandomSource rng, Kind kind, WeaponPool pool) {
        // ANY is resolved here, with its own draw taken before the rung pick. Armour appears twice
        // in ANY_KINDS, so an ANY roll is armour 2 times in 5 and each other kind 1 time in 5.
        Kind k = kind == Kind.ANY ? ANY_KINDS[rng.nextInt(ANY_KINDS.length)] : kind;
        return switch (k) {
            case WEAPON -> pool == WeaponPool.FULL ? fullMeleeLadder() : meleeLadder();
            case TOOL -> toolLadder();
            case ARMOUR -> armourLadder();
            case RANGED -> rangedLadder();
            case ANY -> meleeLadder();   // unreachable — k already resolved off ANY_KINDS
        };
    }

    // ---- Rank-pack overlay. ------------------------------------------------
    // Rungs 1-6 can be replaced by the loaded rank packs via GearRankDef.Ladders; rung 0 always stays
    // built-in. Each ladder is materialised lazily and cached until the packs reload.

    /** Forget the materialised overlays — rank packs (re)loaded, and each ladder rebuilds off the new data. */
    public static synchronized void onRanksReloaded() {
        fullMelee = null;
        rangedGear = null;
        armour = null;
        tools = null;
        melee = null;
    }

    private static Rung[] meleeLadder() {
        // The field is read once into a local, so a reload that nulls the field between the check
        // and the return cannot make this method return null.
        Rung[] table = melee;
        if (table == null) melee = table = overlay(WEAPONS,           GearRankDef.Ladders::melee);
        return table;
    }

    private static Rung[] toolLadder() {
        Rung[] table = tools;
        if (table == null) tools = table = overlay(TOOLS,             GearRankDef.Ladders::tools);
        return table;
    }

    private static Rung[] armourLadder() {
        Rung[] table = armour;
        if (table == null) armour = table = overlay(ARMOUR,           GearRankDef.Ladders::armour);
        return table;
    }

    private static Rung[] rangedLadder() {
        Rung[] table = rangedGear;
        if (table == null) rangedGear = table = overlay(ranged(),        GearRankDef.Ladders::ranged);
        return table;
    }

    private static Rung[] fullMeleeLadder() {
        Rung[] table = fullMelee;
        if (table == null) fullMelee = table = overlay(fullWeapons(),       GearRankDef.Ladders::meleeFull);
        return table;
    }

    /**
     * The effective table: {@code builtIn} with every rung 1-6 that a pack declared replaced by the
     * pack's cell. Returns {@code builtIn} itself when no rung is overridden.
     */
    private static Rung[] overlay(Rung[] builtIn,
                                  Function<GearRankDef.Ladders, Optional<List<GearRankDef.Material>>> pick) {
        Rung[] folded = null;
        // Rung 0 is never replaced. A ladder shorter than seven rungs only takes overrides for the
        // rungs it has.
        for (int level = 1; level <= 6 && level < builtIn.length; level++) {
            GearRankDef.Ladders ladders = GearRankDef.laddersFor(level);
            if (ladders == null) continue;
            var override = pick.apply(ladders);
            if (override.isEmpty()) continue;
            // The table is cloned on the first override only, so the built-in array is never
            // written, and with no override the same array is returned. The clone is shallow:
            // rungs that are not overridden stay shared.
            if (folded == null) folded = builtIn.clone();
            folded[level] = fromData(override.get());
        }
        return folded == null ? builtIn : folded;
    }

    /** A declared cell to the ladder shape — {@link Rung#total} summed in {@link #rung}. */
    private static Rung fromData(List<GearRankDef.Material> materials) {
        Weighted[] weighted = new Weighted[materials.size()];
        for (int i = 0; i < weighted.length; i++) {
            GearRankDef.Material material = materials.get(i);
            // Each declared material becomes one band carrying its declared weight; the rung total
            // is summed in rung.
            weighted[i] = at(material.items().toArray(new Item[0]), material.weight());
        }
        return rung(weighted);
    }

    /** Weighted band pick off a {@link Rung}, then uniform within the band. */
    private static @Nullable Item pickFrom(RandomSource rng, Rung rung,
                                           @Nullable Predicate<Item> accept) {
        if (accept == null) {
            // nextInt needs a positive bound, so any rung reached without accept must carry
            // weight. Walk-through on 45/40/15: a roll of 50 leaves 5 after the first band and
            // goes negative in the second, picking it.
            int roll = rng.nextInt(rung.total());
            for (Weighted material : rung.materials()) {
                roll -= material.weight();
                if (roll < 0) return material.items()[rng.nextInt(material.items().length)];
            }
            // Reached only if the band weights no longer add up to total.
            return null;
        }
        // Bands with no accepted item drop out; a band with any accepted item keeps its full weight and
        // the redraw happens inside the band.
        int total = 0;
        // Example: on a 45/40/15 rung whose 15 band has no accepted item, total becomes 85 and the
        // draw runs 0..84.
        for (Weighted material : rung.materials())
            if (hasAcceptable(material.items(), accept)) total += material.weight();
        // Returns before nextInt, which would throw on a bound of 0, when no band has any accepted
        // item.
        if (total <= 0) return null;
        int roll = rng.nextInt(total);
        for (Weighted material : rung.materials()) {
            if (!hasAcceptable(material.items(), accept)) continue;
            roll -= material.weight();
            if (roll < 0) return pickAcceptable(rng, material.items(), accept);
        }
        return null;
    }

    /** Uniform pick off an item set, restricted to {@code accept} when given. */
    private static @Nullable Item pickFrom(RandomSource rng, Item[] items,
                                           @Nullable Predicate<Item> accept) {
        if (accept == null) return items[rng.nextInt(items.length)];
        return pickAcceptable(rng, items, accept);
    }

    private static boolean hasAcceptable(Item[] items, Predicate<Item> accept) {
        for (Item item : items) if (accept.test(item)) return true;
        return false;
    }

    /** A reservoir pick among the accepted items. */
    private static @Nullable Item pickAcceptable(RandomSource rng, Item[] items, Predicate<Item> accept) {
        // One pass with no temporary list: with three accepted items the second replaces the first
        // with chance 1/2 and the third replaces the choice with chance 1/3, so each ends up
        // chosen 1/3 of the time.
        Item chosen = null;
        int seen = 0;
        for (Item item : items) {
            if (!accept.test(item)) continue;
            seen++;
            if (rng.nextInt(seen) == 0) chosen = item; // keep this one with p=1/seen
        }
        return chosen; // null = no item accepted
    }

    /** The kind a {@link Kind#ANY} roll resolves to — armour weighted double. */
    private static final Kind[] ANY_KINDS = { Kind.WEAPON, Kind.TOOL, Kind.ARMOUR, Kind.ARMOUR, Kind.RANGED };

    private static final Item[] STONE_MELEE =
            {Items.STONE_SWORD, Items.STONE_AXE, Items.STONE_SPEAR};

    private static final Item[] COPPER_MELEE =
            {Items.COPPER_SWORD, Items.COPPER_AXE, Items.COPPER_SPEAR};

    private static final Item[] IRON_MELEE =
            {Items.IRON_SWORD, Items.IRON_AXE, Items.IRON_SPEAR};

    private static final Item[] GOLD_MELEE =
            {Items.GOLDEN_SWORD, Items.GOLDEN_AXE, Items.GOLDEN_SPEAR};

    private static final Item[] DIAMOND_MELEE =
            {Items.DIAMOND_SWORD, Items.DIAMOND_AXE, Items.DIAMOND_SPEAR};

    private static final Item[] STONE_TOOLS =
            {Items.STONE_PICKAXE, Items.STONE_SHOVEL, Items.STONE_HOE, Items.STONE_AXE};

    private static final Item[] COPPER_TOOLS =
            {Items.COPPER_PICKAXE, Items.COPPER_SHOVEL, Items.COPPER_HOE, Items.COPPER_AXE};

    private static final Item[] IRON_TOOLS =
            {Items.IRON_PICKAXE, Items.IRON_SHOVEL, Items.IRON_HOE, Items.IRON_AXE};

    private static final Item[] GOLD_TOOLS =
            {Items.GOLDEN_PICKAXE, Items.GOLDEN_SHOVEL, Items.GOLDEN_HOE, Items.GOLDEN_AXE};

    private static final Item[] DIAMOND_TOOLS =
            {Items.DIAMOND_PICKAXE, Items.DIAMOND_SHOVEL, Items.DIAMOND_HOE, Items.DIAMOND_AXE};

    private static final Item[] LEATHER_ARMOUR =
            {Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS};

    private static final Item[] COPPER_ARMOUR =
            {Items.COPPER_HELMET, Items.COPPER_CHESTPLATE, Items.COPPER_LEGGINGS, Items.COPPER_BOOTS};

    private static final Item[] IRON_ARMOUR =
            {Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS};

    private static final Item[] GOLD_ARMOUR =
            {Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE, Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS};

    private static final Item[] DIAMOND_ARMOUR =
            {Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};

    /** One material band of a rung: a weighted set of items, one rolled uniformly out. */
    private record Weighted(Item[] items, int weight) {}

    /** A rung: weighted material bands plus the precomputed weight total. */
    private record Rung(Weighted[] materials, int total) {}

    private static Weighted at(Item[] items, int weight) {
        return new Weighted(items, weight);
    }

    private static Rung rung(Weighted... materials) {
        // The built-in rungs sum to 100; pack rungs sum to whatever their declared weights add up
        // to.
        int total = 0;
        for (Weighted material : materials) total += material.weight();
        return new Rung(materials, total);
    }

    /**
     * The drop matrix: one rung per {@link GearTier#level} (0-6), each a blend of material bands
     * whose weights sum to 100.
     */
    private static final Rung[] WEAPONS = {
            rung(at(STONE_MELEE, 45), at(COPPER_MELEE, 40), at(GOLD_MELEE, 15)),
            rung(at(STONE_MELEE, 45), at(COPPER_MELEE, 40), at(GOLD_MELEE, 15)),
            rung(at(COPPER_MELEE, 45), at(IRON_MELEE, 35), at(GOLD_MELEE, 12), at(DIAMOND_MELEE, 8)),
            rung(at(IRON_MELEE, 55), at(GOLD_MELEE, 12), at(DIAMOND_MELEE, 33)),
            rung(at(IRON_MELEE, 35), at(DIAMOND_MELEE, 65)),
            rung(at(DIAMOND_MELEE, 100)),
            rung(at(DIAMOND_MELEE, 100)),
    };

    // TOOLS ladder, same bands as the weapons.
    private static final Rung[] TOOLS = {
            rung(at(STONE_TOOLS, 45), at(COPPER_TOOLS, 40), at(GOLD_TOOLS, 15)),
            rung(at(STONE_TOOLS, 45), at(COPPER_TOOLS, 40), at(GOLD_TOOLS, 15)),
            rung(at(COPPER_TOOLS, 45), at(IRON_TOOLS, 35), at(GOLD_TOOLS, 12), at(DIAMOND_TOOLS, 8)),
            rung(at(IRON_TOOLS, 55), at(GOLD_TOOLS, 12), at(DIAMOND_TOOLS, 33)),
            rung(at(IRON_TOOLS, 35), at(DIAMOND_TOOLS, 65)),
            rung(at(DIAMOND_TOOLS, 100)),
            rung(at(DIAMOND_TOOLS, 100)),
    };

    // ARMOUR ladder — leather and copper up to diamond, one table for every armour slot.
    private static final Rung[] ARMOUR = {
            rung(at(LEATHER_ARMOUR, 45), at(COPPER_ARMOUR, 40), at(GOLD_ARMOUR, 15)),
            rung(at(LEATHER_ARMOUR, 45), at(COPPER_ARMOUR, 40), at(GOLD_ARMOUR, 15)),
            rung(at(COPPER_ARMOUR, 45), at(IRON_ARMOUR, 35), at(GOLD_ARMOUR, 12), at(DIAMOND_ARMOUR, 8)),
            rung(at(IRON_ARMOUR, 55), at(GOLD_ARMOUR, 12), at(DIAMOND_ARMOUR, 33)),
            rung(at(IRON_ARMOUR, 35), at(DIAMOND_ARMOUR, 65)),
            rung(at(DIAMOND_ARMOUR, 100)),
            rung(at(DIAMOND_ARMOUR, 100)),
    };

    /**
     * Cache of the built-in ranged table; rangedGear holds the same table with the pack overlay
     * applied.
     */
    private static Rung[] ranged;

    /**
     * The full weapon pool: the weapon ladder's bands with our hatchet, dagger, greatsword and
     * warhammer of the same material appended to each. Built lazily since the mod items must be registered.
     */
    private static Rung[] fullWeapons;

    private static Rung[] fullWeapons() {
        Rung[] table = fullWeapons;
        // Built on first use because the ModItems lookups need the items to be registered.
        if (table == null) {
            // Each material band holds vanilla and our weapons together.
            Item[] stone = both(STONE_MELEE, ModItems.STONE_HATCHET.get(), ModItems.STONE_DAGGER.get(),
                    ModItems.STONE_GREATSWORD.get(), ModItems.STONE_WARHAMMER.get());
            Item[] copper = both(COPPER_MELEE, ModItems.COPPER_HATCHET.get(), ModItems.COPPER_DAGGER.get(),
                    ModItems.COPPER_GREATSWORD.get(), ModItems.COPPER_WARHAMMER.get());
            Item[] iron = both(IRON_MELEE, ModItems.IRON_HATCHET.get(), ModItems.IRON_DAGGER.get(),
                    ModItems.IRON_GREATSWORD.get(), ModItems.IRON_WARHAMMER.get());
            Item[] gold = both(GOLD_MELEE, ModItems.GOLDEN_HATCHET.get(), ModItems.GOLDEN_DAGGER.get(),
                    ModItems.GOLDEN_GREATSWORD.get(), ModItems.GOLDEN_WARHAMMER.get());
            Item[] diamond = both(DIAMOND_MELEE, ModItems.DIAMOND_HATCHET.get(), ModItems.DIAMOND_DAGGER.get(),
                    ModItems.DIAMOND_GREATSWORD.get(), ModItems.DIAMOND_WARHAMMER.get());
            // Same band weights as WEAPONS, so only the items inside each band differ.
            table = new Rung[] {
                    rung(at(stone, 45), at(copper, 40), at(gold, 15)),
                    rung(at(stone, 45), at(copper, 40), at(gold, 15)),
                    rung(at(copper, 45), at(iron, 35), at(gold, 12), at(diamond, 8)),
                    rung(at(iron, 55), at(gold, 12), at(diamond, 33)),
                    rung(at(iron, 35), at(diamond, 65)),
                    rung(at(diamond, 100)),
                    rung(at(diamond, 100)),
            };
            fullWeapons = table;
        }
        return table;
    }

    /**
     * Vanilla items come first, then ours. With three vanilla and four of ours, a band's uniform
     * pick lands on ours 4 times in 7.
     */
    private static Item[] both(Item[] vanilla, Item... ours) {
        Item[] all = new Item[vanilla.length + ours.length];
        System.arraycopy(vanilla, 0, all, 0, vanilla.length);
        System.arraycopy(ours, 0, all, vanilla.length, ours.length);
        return all;
    }

    /**
     * RANGED ladder: bows and fishing rods low, crossbows, tridents and tiered shields higher, with the
     * top rungs sharing one pool that includes the diamond and netherite shields. Built lazily for the mod items.
     */
    private static Rung[] ranged() {
        Rung[] table = ranged;
        if (table == null) {
            // Rungs 4-6 all share this one array, so each of its five items comes out 1 time in 5.
            Item[] top = {Items.CROSSBOW, Items.TRIDENT, Items.BOW,
                    ModItems.DIAMOND_SHIELD.get(), ModItems.NETHERITE_SHIELD.get()};
            // Each flat rung is one band of weight 100, so it is uniform over its items: rung 1
            // gives bow, rod and stone shield 1/3 each.
            table = new Rung[] {
                    flat(Items.BOW, Items.FISHING_ROD),
                    // a stone shield can drop
                    flat(Items.BOW, Items.FISHING_ROD, ModItems.STONE_SHIELD.get()),
                    flat(Items.BOW, Items.CROSSBOW, ModItems.IRON_SHIELD.get()),
                    flat(Items.CROSSBOW, Items.BOW, ModItems.DIAMOND_SHIELD.get(), Items.TRIDENT), // ← rung 3
                    rung(at(top, 100)), rung(at(top, 100)), rung(at(top, 100)),
            };
            ranged = table;
        }
        return table;
    }

    private static Rung flat(Item... items) {
        return rung(at(items, 100));
    }

}
