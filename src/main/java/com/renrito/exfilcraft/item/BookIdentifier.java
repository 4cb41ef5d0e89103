package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.enchant.BannedEnchantments;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Identification of enchanted books. {@link #applyIdentification} rolls a set
 * of enchantments with vanilla's {@link EnchantmentHelper#enchantItem} at a
 * given enchanting level and stores the result on the book as
 * {@code STORED_ENCHANTMENTS}. A {@link Category} optionally steers the roll
 * towards one class of gear.
 */
public final class BookIdentifier {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private BookIdentifier() {}

    /** Gear classes a roll can be steered into. */
    public enum Category {
        // Each class lists representative items; a roll enchants one of them,
        // chosen by weight, and keeps what vanilla put on it.
        WEAPON(List.of(
                new Rep(() -> Items.DIAMOND_SWORD,    1),
                new Rep(() -> Items.MACE,             1),
                new Rep(() -> Items.TRIDENT,          1),
                new Rep(() -> Items.DIAMOND_SPEAR,    1),
                new Rep(() -> ModItems.DIAMOND_HATCHET.get(), 1),
                new Rep(() -> ModItems.DIAMOND_DAGGER.get(),      1),
                new Rep(() -> ModItems.DIAMOND_GREATSWORD.get(),  1),
                new Rep(() -> ModItems.DIAMOND_WARHAMMER.get(),   1),
                new Rep(() -> ModItems.DIAMOND_BOOMERANG.get(),   1))),
        /**
         * TRIDENT is listed under both WEAPON and ROD, so either category can roll on it.
         */
        TOOL(List.of(
                new Rep(() -> Items.DIAMOND_PICKAXE, 1),
                new Rep(() -> Items.DIAMOND_AXE,     1),
                new Rep(() -> Items.DIAMOND_SHOVEL,  1),
                new Rep(() -> Items.DIAMOND_HOE,     1))),
        /**
         * Total weight 17: each diamond armour piece is picked 4 times in 17 and the shield once
         * in 17.
         */
        ARMOR(List.of(
                new Rep(() -> Items.DIAMOND_HELMET,     4),
                new Rep(() -> Items.DIAMOND_CHESTPLATE, 4),
                new Rep(() -> Items.DIAMOND_LEGGINGS,   4),
                new Rep(() -> Items.DIAMOND_BOOTS,      4),
                new Rep(() -> ModItems.DIAMOND_SHIELD.get(), 1))),
        BOW(List.of(
                new Rep(() -> Items.BOW,      1),
                new Rep(() -> Items.CROSSBOW, 1))),
        ROD(List.of(
                new Rep(() -> Items.FISHING_ROD, 1),
                new Rep(() -> Items.TRIDENT,     1)));

        /** Enchantability given to a representative that has none of its own. */
        private static final int DIAMOND_ENCHANTABILITY = 10;

        /** A representative item for this class and its relative weight in {@link #pick}. */
        record Rep(Supplier<Item> item, int weight) {}

        private final List<Rep> representatives;

        Category(List<Rep> representatives) {
            this.representatives = representatives;
        }

        /**
         * Builds one fresh stack per representative, in list order, for coverage checks. Weights
         * play no part here.
         */
        List<ItemStack> subjects() {
            List<ItemStack> out = new ArrayList<>(representatives.size());
            for (Rep r : representatives) out.add(subjectOf(r.item().get()));
            return out;
        }

        /** Pick one representative, weighted by {@link Rep#weight()}. */
        ItemStack pick(net.minecraft.util.RandomSource rng) {
            int total = 0;
            for (Rep r : representatives) total += r.weight();
            // nextInt needs a positive bound, so each category must keep at least one
            // representative with a positive weight.
            int roll = rng.nextInt(total);
            // This fallback keeps chosen non-null. Since roll is below the total, the loop always
            // finds an entry first.
            Rep chosen = representatives.get(representatives.size() - 1); // default to the last entry
            // Example for ARMOR: roll 0-3 picks the helmet, 4-7 the chestplate, 8-11 the leggings,
            // 12-15 the boots, and 16 the shield.
            for (Rep r : representatives) {
                roll -= r.weight();
                if (roll < 0) { chosen = r; break; }
            }
            return subjectOf(chosen.item().get());
        }

        private static ItemStack subjectOf(Item item) {
            ItemStack stack = new ItemStack(item);
            // Without an ENCHANTABLE component the roll has no enchantability to work from. Items
            // that already have one keep their own value.
            if (!stack.has(DataComponents.ENCHANTABLE)) {
                stack.set(DataComponents.ENCHANTABLE, new Enchantable(DIAMOND_ENCHANTABILITY));
            }
            return stack;
        }

        /** Resolve a category by name, ignoring case; null = no steering. */
        public static Category fromName(String name) {
            // Unknown names also give null, which means no steering rather than an error.
            if (name == null || name.isEmpty()) return null;
            for (Category c : values()) if (c.name().equalsIgnoreCase(name)) return c;
            return null;
        }
    }

    /**
     * Enchantments left out of {@link #auditCoverage} even when no category
     * representative is a primary item for them. Keyed by registered name.
     */
    private static final Set<String> NO_BENCH = Set.of("exfilcraft:swiftness");

    /**
     * Logs a warning listing every enchantment that is neither banned nor in
     * {@link #NO_BENCH} and for which no {@link Category} representative is a
     * primary item.
     */
    public static void auditCoverage(MinecraftServer server) {
        List<ItemStack> subjects = new ArrayList<>();
        for (Category c : Category.values()) subjects.addAll(c.subjects());

        List<String> uncovered = new ArrayList<>();
        for (var holder : server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements().toList()) {
            // Banned and NO_BENCH enchantments are never reported, whether or not any gear covers
            // them.
            if (isBanned(holder) || NO_BENCH.contains(holder.getRegisteredName())) continue;

            boolean covered = false;
            for (ItemStack subject : subjects) {
                // One primary representative in any category is enough to count an enchantment as
                // covered.
                if (subject.isPrimaryItemFor(holder)) { covered = true; break; }
            }
            if (!covered) uncovered.add(holder.getRegisteredName());
        }
        if (!uncovered.isEmpty()) {
            ExfilCraft.LOGGER.warn(
                    "No merchant can identify a book with these enchantments, because no gear the merchants roll on supports them: {}. "
                            + "They can still be found on the librarian's unrestricted books. Add a representative piece of gear to the matching BookIdentifier.Category if a merchant should be able to sell them.",
                    String.join(", ", uncovered));
        }
    }

    /** The enchanting level used for a book tier. */
    public static int levelForTier(int tier) {
        // Tier 1 maps to 5 and tier 2 to 17. Any other tier, including 0 or negative, maps to 30.
        return switch (tier) {
            case 1 -> 5;
            case 2 -> 17;
            default -> 30;
        };
    }

    /**
     * Only 5 and 17 map back to tiers 1 and 2. Every other level reads as tier 3, so tier 0 -> 30
     * -> 3.
     */
    public static int tierForLevel(int level) {
        return switch (level) {
            case 5 -> 1;
            case 17 -> 2;
            default -> 3;
        };
    }

    public static void applyIdentification(ItemStack book, ServerLevel server, RandomSource rng, int level) {
        // No category means the roll is made on a plain book.
        applyIdentification(book, server, rng, level, (Category) null);
    }

    /** Whether the enchantment is excluded from rolls. */
    private static boolean isBanned(Holder<Enchantment> enchantment) {
        return BannedEnchantments.is(enchantment);
    }

    /**
     * Rolls enchantments on a copy of {@code subject} and stores them on the
     * book. Retries up to six times while a roll comes back empty; the book is
     * left unchanged if every attempt is empty.
     */
    public static void applyIdentification(ItemStack book, ServerLevel server, RandomSource rng, int level, ItemStack subject) {
        RegistryAccess registries = server.registryAccess();
        ItemEnchantments rolled = ItemEnchantments.EMPTY;
        for (int attempt = 0; attempt < 6 && rolled.isEmpty(); attempt++) {
            // A Stream can be consumed only once, so the pool is rebuilt on every attempt.
            Stream<Holder<Enchantment>> pool = registries.lookupOrThrow(Registries.ENCHANTMENT).listElements().map(h -> (Holder<Enchantment>) h).filter(h -> !isBanned(h));
            // roll on a copy with its existing enchantments removed
            ItemStack bare = subject.copy();
            bare.remove(DataComponents.ENCHANTMENTS);
            ItemStack tmp = EnchantmentHelper.enchantItem(rng, bare, level, pool);
            ItemEnchantments e = tmp.get(DataComponents.ENCHANTMENTS);
            // Gear receives ENCHANTMENTS. A book subject becomes an enchanted book, which holds
            // STORED_ENCHANTMENTS instead.
            if (e == null || e.isEmpty()) e = tmp.get(DataComponents.STORED_ENCHANTMENTS);
            if (e != null) rolled = e;
        }
        // If all six attempts come back empty, the book is left as it was.
        if (!rolled.isEmpty()) {
            book.set(DataComponents.STORED_ENCHANTMENTS, rolled);
        }
    }

    /**
     * Rolls enchantments on a representative picked from {@code category}, or
     * on a plain book when {@code category} is null, and stores them on the
     * book. Retries up to six times while a roll comes back empty.
     */
    public static void applyIdentification(ItemStack book, ServerLevel server, RandomSource rng, int level, Category category) {
        RegistryAccess registries = server.registryAccess();
        ItemEnchantments rolled = ItemEnchantments.EMPTY;
        for (int attempt = 0; attempt < 6 && rolled.isEmpty(); attempt++) {
            // A new subject is picked on each attempt, so a retry may roll on a different
            // representative. It is freshly built, so no copy is needed.
            ItemStack subject = category == null ? new ItemStack(Items.BOOK) : category.pick(rng);
            Stream<Holder<Enchantment>> pool = registries.lookupOrThrow(Registries.ENCHANTMENT).listElements().map(h -> (Holder<Enchantment>) h).filter(h -> !isBanned(h));
            ItemStack tmp = EnchantmentHelper.enchantItem(rng, subject, level, pool);
            // The check order is reversed here because the null-category case rolls on a book,
            // which yields STORED_ENCHANTMENTS.
            ItemEnchantments e = tmp.get(DataComponents.STORED_ENCHANTMENTS);
            if (e == null || e.isEmpty()) e = tmp.get(DataComponents.ENCHANTMENTS);
            if (e != null) rolled = e;
        }
        if (!rolled.isEmpty()) {
            book.set(DataComponents.STORED_ENCHANTMENTS, rolled);
        }
    }
}
