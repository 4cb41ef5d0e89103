package com.renrito.exfilcraft.enchant;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.BookIdentifier;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.UnidentifiedBookItem;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Decipher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Resolves Enchantment Bench jobs: given a scope and the left and right inputs, works out the
 * result stack and its cost, or the reason the job fails.
 */
public final class EnchantBench {

    private EnchantBench() {
    }

    /** How a job turned out. */
    public enum Result {
        OK,
        INCOMPLETE,
        WRONG_BENCH,
        NOTHING_TO_ADD,
        NEEDS_ENCHANTED_BASE,
        /** No free enchantment slot left on the base. */
        AT_CAP,
        BOOKS_DIFFER,
        BOOK_MAXED,
        NEEDS_EMERALDS,
        WRONG_DECIPHERER,
        NOTHING_TO_DECIPHER,
        /** The cost is above what can be paid. */
        TOO_EXPENSIVE
    }

    /** A resolved job: the result, the output stack and its cost. */
    public record Outcome(Result result, ItemStack stack, int cost) {
        public static Outcome fail(Result reason) {
            return new Outcome(reason, ItemStack.EMPTY, 0);
        }

        public boolean ok() {
            return result == Result.OK;
        }
    }

    /** The job without a level — unidentified books are only priced. */
    public static Outcome preview(BenchScope scope, ItemStack left, ItemStack right) {
        // With a null level, an OK outcome for an unidentified book carries an empty stack and
        // only the price.
        return preview(scope, left, right, null, 0L);
    }

    /**
     * The job with hidden rolls resolved. With a {@code null} level, an unidentified book is only
     * priced and not rolled.
     */
    public static Outcome preview(BenchScope scope, ItemStack left, ItemStack right, ServerLevel level,
            long recipeSeed) {
        // The cap is checked after the job resolves, so any OK job, including deciphering and book
        // merges, can become TOO_EXPENSIVE.
        Outcome outcome = job(scope, left, right, level, recipeSeed);
        // A cost above the payable maximum refuses the job.
        if (outcome.ok() && outcome.cost() > EnchantBenchMenu.maxPayable()) {
            return Outcome.fail(Result.TOO_EXPENSIVE);
        }
        return outcome;
    }

    private static Outcome job(BenchScope scope, ItemStack left, ItemStack right, ServerLevel level,
                               long recipeSeed) {
        // Schematics are checked before the empty check, so they need no right input.
        if (left.is(ModItems.CRYPTIC_SCHEMATIC.get())) {
            return Decipher.preview(scope, left);
        }
        if (left.isEmpty() || right.isEmpty()) {
            return Outcome.fail(Result.INCOMPLETE);
        }
        // Unidentified books are routed before the BOOKS branch, so BOOKS scope rejects them in
        // rollUnidentified rather than in mergeBooks.
        if (right.getItem() instanceof UnidentifiedBookItem book) {
            return rollUnidentified(scope, left, book, level, recipeSeed);
        }
        if (scope == BenchScope.BOOKS) {
            return mergeBooks(left, right);
        }
        if (!scope.accepts(left)) {
            return Outcome.fail(Result.WRONG_BENCH);
        }
        // The base must be a single item; a stack of several is INCOMPLETE.
        if (left.getCount() != 1) {
            return Outcome.fail(Result.INCOMPLETE);
        }
        boolean rightIsBook = right.is(Items.ENCHANTED_BOOK);
        // Without a book, the right side must be the same item as the base.
        if (!rightIsBook && !ItemStack.isSameItem(left, right)) {
            return Outcome.fail(Result.WRONG_BENCH);
        }
        // Merging two items needs an already enchanted base.
        if (!rightIsBook && EnchantSlots.used(left) == 0) {
            return Outcome.fail(Result.NEEDS_ENCHANTED_BASE);
        }
        // Without a level there is no registry, so tooltipOrder keeps the incoming order.
        return applyEnchantments(left, right, level == null ? null : level.registryAccess());
    }

    /**
     * Applies the right side's enchantments to the base. Enchantments the base already has are
     * raised (an equal level goes up by one), new ones are added in tooltip order while free slots
     * last; curses take no slot.
     */
    private static Outcome applyEnchantments(ItemStack left, ItemStack right, HolderLookup.Provider registries) {
        // For enchanted books this reads the stored enchantments; for gear it reads the applied
        // ones.
        ItemEnchantments incoming = EnchantmentHelper.getEnchantmentsForCrafting(right);
        if (incoming.isEmpty()) {
            return Outcome.fail(Result.NOTHING_TO_ADD);
        }
        ItemEnchantments current = left.getEnchantments();
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(current);
        // Free slots for new non-curse enchantments.
        int free = EnchantSlots.free(left);
        int levelsAdded = 0;
        boolean anyApplied = false;
        boolean blockedByCap = false;
        List<Holder<Enchantment>> fresh = new ArrayList<>();
        // The first pass raises enchantments the base already has. New ones wait for the second
        // pass, so raises never compete for slots.
        for (Holder<Enchantment> ench : tooltipOrder(incoming, registries)) {
            int have = current.getLevel(ench);
            if (have == 0) {
                fresh.add(ench);
                continue;
            }
            int max = ench.value().getMaxLevel();
            int offered = incoming.getLevel(ench);
            // Equal levels step up by one; otherwise the higher level wins, capped at max. With
            // have 2, offered 2, max 3 the result is 3. With have 3, offered 1 the result is 3,
            // which is skipped.
            int level = Math.min(offered == have ? have + 1 : Math.max(have, offered), max);
            if (level <= have) {
                continue;
            }
            out.set(ench, level);
            if (!EnchantSlots.isCurse(ench)) {
                // Raising a curse adds nothing to the price.
                levelsAdded += level - have;
            }
            anyApplied = true;
        }
        for (Holder<Enchantment> ench : fresh) {
            // Checked against out, which already holds this job's raises and earlier additions, so
            // two conflicting incoming enchantments cannot both land.
            if (!ench.value().canEnchant(left) || conflicts(out.toImmutable(), ench)) {
                continue;
            }
            // Clamp to the offered level and the enchantment's max.
            int level = Math.min(incoming.getLevel(ench), ench.value().getMaxLevel());
            // A curse lands regardless of how many slots are left.
            if (EnchantSlots.isCurse(ench)) {
                out.set(ench, level);
                anyApplied = true;
                continue;
            }
            // The loop keeps going past the cap because later curses can still land.
            if (free <= 0) {
                blockedByCap = true;
                continue;
            }
            out.set(ench, level);
            free--;
            levelsAdded += level;
            anyApplied = true;
        }
        if (!anyApplied) {
            // AT_CAP only when nothing applied and a missing slot blocked something. A raise next
            // to a blocked addition still succeeds.
            return Outcome.fail(blockedByCap ? Result.AT_CAP : Result.NOTHING_TO_ADD);
        }
        ItemStack result = left.copy();
        result.set(DataComponents.ENCHANTMENTS, out.toImmutable());
        mergeDurability(result, left, right);
        // The price comes from the original base and the non-curse levels added.
        return carryBlades(result, left, right, EnchantPrice.of(left, levelsAdded));
    }

    /** Merging two of the same item sums their remaining durability plus a 12% bonus. */
    private static void mergeDurability(ItemStack result, ItemStack left, ItemStack right) {
        if (!ItemStack.isSameItem(left, right)) {
            return;
        }
        // Daggers keep their durability; their blades carry over in carryBlades instead.
        if (left.getItem() instanceof DaggerItem) {
            return;
        }
        if (!left.isDamageableItem() || left.getMaxDamage() <= 0) {
            return;
        }
        int max = result.getMaxDamage();
        // For example, max 100 with 60 left on the left side and 50 on the right: 60 + 50 + 12 =
        // 122, so damage clamps to 0.
        int remaining = left.getMaxDamage() - left.getDamageValue()
                + (right.getMaxDamage() - right.getDamageValue())
                + (max * 12) / 100;
        int damage = Math.max(0, max - remaining);
        // Only ever lowers the damage.
        if (damage < result.getDamageValue()) {
            result.setDamageValue(damage);
        }
    }

    /**
     * Blades carry over: merging two daggers sums their blades, capped at 16.
     */
    private static Outcome carryBlades(ItemStack result, ItemStack left, ItemStack right, int cost) {
        if (!(left.getItem() instanceof DaggerItem)) {
            return new Outcome(Result.OK, result, cost);
        }
        if (!ItemStack.isSameItem(left, right)) {
            return new Outcome(Result.OK, result, cost);
        }
        int blades = Math.min(16, DaggerItem.bladesLeft(left) + DaggerItem.bladesLeft(right));
        ItemStack merged = DaggerItem.combine(result, right, blades);
        // If combine returns empty, the unmerged result is kept.
        return merged.isEmpty() ? new Outcome(Result.OK, result, cost) : new Outcome(Result.OK, merged, cost);
    }

    /**
     * Applies an unidentified book to the base. The price is fixed by the book's tier; the rolled
     * enchantments are only resolved when a level is given.
     */
    private static Outcome rollUnidentified(BenchScope scope, ItemStack left, UnidentifiedBookItem book,
                                            ServerLevel level, long recipeSeed) {
        // Unidentified books cannot be used at the BOOKS bench.
        if (scope == BenchScope.BOOKS) {
            return Outcome.fail(Result.WRONG_BENCH);
        }
        if (!scope.accepts(left)) {
            return Outcome.fail(Result.WRONG_BENCH);
        }
        if (left.getCount() != 1) {
            return Outcome.fail(Result.INCOMPLETE);
        }
        // Refused at zero free slots before any roll is made.
        if (EnchantSlots.free(left) <= 0) {
            return Outcome.fail(Result.AT_CAP);
        }
        int cost = EnchantPrice.ofUnidentified(left, book.tier());
        // Without a level only the cost is known.
        if (level == null) {
            return new Outcome(Result.OK, ItemStack.EMPTY, cost);
        }
        ItemStack virtual = rolledBook(left, book.tier(), level, recipeSeed);
        if (virtual.isEmpty()) {
            return new Outcome(Result.OK, left.copy(), cost);
        }
        Outcome applied = applyEnchantments(left, virtual, level.registryAccess());
        // A roll that adds nothing still succeeds and charges the cost; the base comes back
        // unchanged.
        return applied.ok()
                ? new Outcome(Result.OK, applied.stack(), cost)
                : new Outcome(Result.OK, left.copy(), cost);
    }

    /** A deterministic roll seeded from the base item, the tier and the seed. */
    private static ItemStack rolledBook(ItemStack base, int tier, ServerLevel level, long recipeSeed) {
        // The same base, tier and seed always give the same roll, so repeated previews agree.
        RandomSource rng = RandomSource.create(
                (ItemStack.hashItemAndComponents(base) * 31L + tier) * 31L + recipeSeed);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        BookIdentifier.applyIdentification(book, level, rng, BookIdentifier.levelForTier(tier),
                base);
        ItemEnchantments rolled = book.get(DataComponents.STORED_ENCHANTMENTS);
        return rolled == null || rolled.isEmpty() ? ItemStack.EMPTY : book;
    }

    /** Two books with the same single enchantment at the same level merge into one level higher. */
    private static Outcome mergeBooks(ItemStack left, ItemStack right) {
        if (!left.is(Items.ENCHANTED_BOOK) || !right.is(Items.ENCHANTED_BOOK)) {
            return Outcome.fail(Result.WRONG_BENCH);
        }
        List<Holder<Enchantment>> leftEnchants = single(left);
        List<Holder<Enchantment>> rightEnchants = single(right);
        // Each book must hold exactly one enchantment; books with several count as differing.
        if (leftEnchants.size() != 1 || rightEnchants.size() != 1) {
            return Outcome.fail(Result.BOOKS_DIFFER);
        }
        Holder<Enchantment> ench = leftEnchants.get(0);
        if (!ench.equals(rightEnchants.get(0))) {
            return Outcome.fail(Result.BOOKS_DIFFER);
        }
        // Not null here, because single returned one entry, so the component exists.
        int level = left.get(DataComponents.STORED_ENCHANTMENTS).getLevel(ench);
        if (level != right.get(DataComponents.STORED_ENCHANTMENTS).getLevel(ench)) {
            return Outcome.fail(Result.BOOKS_DIFFER);
        }
        if (level >= ench.value().getMaxLevel()) {
            return Outcome.fail(Result.BOOK_MAXED);
        }
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(ench, level + 1);
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        // Price scales with the new level, floored at one.
        return new Outcome(Result.OK, book, Math.max(1,
                (level + 1) * ExfilCraftConfig.BOOK_MERGE_COST_PER_LEVEL.get()));
    }

    private static List<Holder<Enchantment>> single(ItemStack book) {
        ItemEnchantments stored = book.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored == null) {
            return List.of();
        }
        return new ArrayList<>(stored.keySet());
    }

    /** Tooltip-order tag entries first, then whatever isn't in the tag, in the incoming order. */
    private static List<Holder<Enchantment>> tooltipOrder(ItemEnchantments incoming, HolderLookup.Provider registries) {
        List<Holder<Enchantment>> ordered = new ArrayList<>(incoming.size());
        // With no registry or no tag, every enchantment goes through the second loop in incoming
        // order.
        HolderSet<Enchantment> order = registries == null
                ? HolderSet.empty()
                : registries.lookupOrThrow(Registries.ENCHANTMENT)
                        .get(EnchantmentTags.TOOLTIP_ORDER).map(named -> (HolderSet<Enchantment>) named)
                        .orElse(HolderSet.empty());
        for (Holder<Enchantment> ench : order) {
            if (incoming.getLevel(ench) > 0) {
                ordered.add(ench);
            }
        }
        for (Holder<Enchantment> ench : incoming.keySet()) {
            if (!order.contains(ench)) {
                ordered.add(ench);
            }
        }
        return ordered;
    }

    private static boolean conflicts(ItemEnchantments present, Holder<Enchantment> candidate) {
        for (Holder<Enchantment> held : present.keySet()) {
            // The candidate is skipped against itself, so it never conflicts with its own entry.
            if (!held.equals(candidate) && !Enchantment.areCompatible(held, candidate)) {
                return true;
            }
        }
        return false;
    }
}
