package com.renrito.exfilcraft.shop;

import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The Trader's daily rotating deals: one card per tier, drawn from a vanilla
 * pool, a mod-item pool or the tier's unidentified book, with a chance at
 * pre-rolled enchantments (capped by the item's enchant slots) and — per
 * the gear tier's trait chance — a rolled trait baked into the stack.
 *
 * <p>
 * Anchored to wall-clock time, so the deals tick over on the UTC-midnight
 * boundary. {@link #bumpDebugOffset()} offsets the cycle without touching the
 * clock. The roll is deterministic per {@code (world seed, cycle, tier)}, so
 * the deals stay stable between server restarts within a cycle.
 */
public final class DailyDeals {
    /**
     * Must equal the number of rows in POOLS, MOD_POOLS and BASE_COSTS, since roll() indexes all
     * three by tier.
     */
    public static final int TIERS = 3;

    private DailyDeals() {
    }

    /** UTC/GMT midnight to midnight. */
    private static final long DAY_MS = 86_400_000L;

    /** Levels per deal card, by tier 0..2. */
    private static final int[] BASE_COSTS = {5, 15, 30};
    /** Extra levels per level of a baked-in enchant. */
    private static final int ENCHANT_PER_LEVEL = 5;
    /** Extra levels for a baked-in trait, by trait tier. */
    private static final int[] TRAIT_COSTS = {5, 15, 30};
    /** Chance a deal rolls with enchantments (capped by the item's slots). */
    private static final float ENCHANT_CHANCE = 0.45f;

    // ---- timer --------------------------------------------------------------

    private static int debugOffset = 0;
    /** Test hook: jump straight to the next reroll. */
    public static void bumpDebugOffset() {
        debugOffset++;
    }

    public static int currentCycle() {
        // Whole UTC days since the epoch, plus the in-memory offset. The offset starts at 0 in
        // each process, so it is lost on restart.
        return (int) (System.currentTimeMillis() / DAY_MS) + debugOffset;
    }

    /** Seconds until the next midnight-GMT reroll. */
    public static int secondsUntilReset() {
        // The remainder is below DAY_MS, so this returns 0..86400 seconds. It ignores debugOffset.
        long ms = DAY_MS - (System.currentTimeMillis() % DAY_MS);
        return (int) Math.max(0, ms / 1000L);
    }

    // ---- the deals ----------------------------------------------------------

    /** One rolled deal: the pre-enchanted stack (or the unidentified book) and
     *  its final level cost. */
    public record Deal(ItemStack stack, int cost) {
    }

    /** The Trader's deal for a tier, deterministic for the current cycle. */
    public static Deal deal(MinecraftServer server, int index) {
        // Folds world seed, cycle and tier into one seed, so the same day and tier always give the
        // same card. Each term is scaled by a different large constant so neighbouring cycles or
        // tiers don't give near-equal seeds.
        long seed = server.overworld().getSeed()
                ^ ((long) currentCycle() * -7046029254386353131L)
                ^ ((long) index * 7146057691288625177L);
        return roll(server, index, RandomSource.create(seed));
    }

    /**
     * Any tier other than 0 or 1 gets the tier-3 book.
     */
    private static Item bookFor(int tier) {
        return switch (tier) {
            case 0 -> ModItems.UNIDENTIFIED_BOOK_1.get();
            case 1 -> ModItems.UNIDENTIFIED_BOOK_2.get();
            default -> ModItems.UNIDENTIFIED_BOOK_3.get();
        };
    }

    // ---- roll ---------------------------------------------------------------

    /** Roll one card of {@code tier} (0 … {@value #TIERS}-1). */
    public static Deal roll(MinecraftServer server, int tier, RandomSource rng) {
        // Tiers 0..2 map to gear levels 2..4, which set the trait chance and trait tier.
        GearTier gearTier = GearTier.ofLevel(tier + 2);
        Item[] pool = POOLS[tier];
        Supplier<? extends Item>[] modPool = MOD_POOLS[tier];
        // The range holds every vanilla slot, then every mod slot, plus one more value for the
        // book. For tier 0 that is 20 + 10 + 1, so nextInt(31), and the book comes up 1 time in
        // 31.
        int pick = rng.nextInt(pool.length + modPool.length + 1);
        if (pick == pool.length + modPool.length) {
            // The book card gets no enchant or trait roll and always costs the base price.
            return new Deal(new ItemStack(bookFor(tier)), BASE_COSTS[tier]);
        }
        Item item = pick < pool.length ? pool[pick] : modPool[pick - pool.length].get();
        ItemStack stack = new ItemStack(item);
        int cost = BASE_COSTS[tier];
        int slots = EnchantSlots.capOf(stack);
        // The enchant roll draws from rng only when the item has slots and is enchantable.
        // Reordering this condition shifts every later draw and changes existing deals for a seed.
        if (slots > 0 && stack.isEnchantable() && rng.nextFloat() < ENCHANT_CHANCE) {
            // Enchanting level is 15..30, from nextInt(16), drawn from the enchanting-table tag
            // only.
            EnchantmentHelper.enchantItem(rng, stack, 15 + rng.nextInt(16),
                    server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(EnchantmentTags.IN_ENCHANTING_TABLE).stream());
            // Trim before pricing, so the cost counts only the enchantments the card keeps.
            trimToSlots(stack, slots);
            for (var e : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
                // For example, a tier 1 card with levels III and II costs 15 + 5 × (3 + 2) = 40.
                cost += ENCHANT_PER_LEVEL * e.getIntValue();
            }
        }
        // The trait roll runs whether or not enchantments were rolled.
        if (rng.nextFloat() < gearTier.traitChance()) {
            int traitTier = gearTier.rollTraitTier(rng);
            if (GearRoll.applyTraitOfTier(rng, stack, traitTier) != null) {
                // Trait tier 1 → 5, 2 → 15, 3 → 30. Tiers outside 1..3 are clamped to the nearest
                // end, so nothing indexes out of bounds. No cost is added if no trait was applied.
                cost += TRAIT_COSTS[Math.max(0, Math.min(TRAIT_COSTS.length - 1, traitTier - 1))];
            }
        }
        return new Deal(stack, cost);
    }

    /** Keep only the first {@code slots} rolled enchantments. */
    private static void trimToSlots(ItemStack stack, int slots) {
        ItemEnchantments rolled = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        if (rolled.size() <= slots) {
            return;
        }
        // "First" follows the iteration order of the rolled enchantments component.
        List<Holder<Enchantment>> keep = new ArrayList<>(rolled.keySet());
        // Rebuilt from empty so that only the kept entries are written back.
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (int i = 0; i < slots; i++) {
            out.set(keep.get(i), rolled.getLevel(keep.get(i)));
        }
        stack.set(DataComponents.ENCHANTMENTS, out.toImmutable());
    }

    private static final Item[] BASIC = {
        Items.STONE_SWORD, Items.STONE_PICKAXE, Items.STONE_AXE, Items.STONE_SHOVEL,
        Items.STONE_HOE, Items.STONE_SPEAR,
        Items.COPPER_SWORD, Items.COPPER_PICKAXE, Items.COPPER_AXE, Items.COPPER_SHOVEL,
        Items.COPPER_HOE, Items.COPPER_SPEAR,
        Items.COPPER_HELMET, Items.COPPER_CHESTPLATE, Items.COPPER_LEGGINGS, Items.COPPER_BOOTS,
        Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS
    };

    private static final Item[] MID = {
        Items.IRON_SWORD, Items.IRON_PICKAXE, Items.IRON_AXE, Items.IRON_SHOVEL,
        Items.IRON_HOE, Items.IRON_SPEAR,
        Items.GOLDEN_SWORD, Items.GOLDEN_PICKAXE, Items.GOLDEN_AXE, Items.GOLDEN_SHOVEL,
        Items.GOLDEN_HOE, Items.GOLDEN_SPEAR,
        Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS,
        Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE, Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS,
        Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE, Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS
    };

    /**
     * Includes vanilla armor trims as smithing templates — they're inventory
     * items, so they fit a card like anything else.
     */
    private static final Item[] PREMIUM = {
        Items.DIAMOND_SWORD, Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE, Items.DIAMOND_SHOVEL,
        Items.DIAMOND_HOE, Items.DIAMOND_SPEAR,
        Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS,
        Items.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE, Items.COAST_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.WILD_ARMOR_TRIM_SMITHING_TEMPLATE, Items.WARD_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.EYE_ARMOR_TRIM_SMITHING_TEMPLATE, Items.VEX_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE, Items.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.RIB_ARMOR_TRIM_SMITHING_TEMPLATE, Items.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE, Items.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE, Items.SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE,
        Items.HOST_ARMOR_TRIM_SMITHING_TEMPLATE, Items.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE
    };

    private static final Item[][] POOLS = {BASIC, MID, PREMIUM};

    /**
     * Per-tier mod-item slots appended after the vanilla pool; the pick just
     * past both pools is the unidentified book. Hatchets + daggers + greatswords
     * + warhammers + boomerangs.
     */
    @SuppressWarnings("unchecked")
    private static final Supplier<? extends Item>[][] MOD_POOLS = new Supplier[][]{
        {ModItems.STONE_HATCHET, ModItems.STONE_DAGGER, ModItems.STONE_GREATSWORD, ModItems.STONE_WARHAMMER, ModItems.STONE_BOOMERANG,
         ModItems.COPPER_HATCHET, ModItems.COPPER_DAGGER, ModItems.COPPER_GREATSWORD, ModItems.COPPER_WARHAMMER, ModItems.COPPER_BOOMERANG},
        {ModItems.IRON_HATCHET, ModItems.IRON_DAGGER, ModItems.IRON_GREATSWORD, ModItems.IRON_WARHAMMER, ModItems.IRON_BOOMERANG,
         ModItems.GOLDEN_HATCHET, ModItems.GOLDEN_DAGGER, ModItems.GOLDEN_GREATSWORD, ModItems.GOLDEN_WARHAMMER, ModItems.GOLDEN_BOOMERANG},
        {ModItems.DIAMOND_HATCHET, ModItems.DIAMOND_DAGGER, ModItems.DIAMOND_GREATSWORD, ModItems.DIAMOND_WARHAMMER, ModItems.DIAMOND_BOOMERANG},
    };
}
