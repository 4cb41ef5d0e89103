/*
 * Quest reward that builds a stack of one item type, enchants it from an ordered list of entries,
 * and gives it to the player, dropping it if the inventory refuses it. apply() walks the entries
 * in order and sends each one either to applySpecific() or to applyRandom(). Both of them write
 * through put() and record the enchantment in a shared "applied" list, which later random entries
 * read to avoid repeats and incompatible picks. When the item is an enchanted book, the
 * enchantments go into its stored-enchantments component rather than onto the item itself.
 * describe() builds a readable summary from the same entries without resolving anything against
 * the registry.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Data-driven enchanted-item reward. Serialises item + count + ordered
 * enchantment list. Enchantments are applied in list order; specific entries
 * are applied as given, while "random" entries only pick from enchantments
 * that are compatible with the ones applied before them (a warning is logged
 * if none fits).
 */
public record GiveEnchantedItemReward(Item item,
                                      int count,
                                      List<Entry> enchantments) implements QuestReward {

    /** One enchantment entry: id + optional level. */
    public record Entry(String enchantment, Optional<Integer> level) {
        /**
         * "level" may be omitted. A specific entry then gets level 1, and a random entry gets a
         * level rolled within the picked enchantment's own range.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("enchantment").forGetter(Entry::enchantment),
                Codec.INT.optionalFieldOf("level").forGetter(Entry::level)
        ).apply(i, Entry::new));

        /**
         * Any casing of "random" counts (for example "Random"), so no registry id spelled that way
         * can be used as a specific enchantment.
         */
        public boolean isRandom() {
            return "random".equalsIgnoreCase(enchantment);
        }
    }

    /**
     * Only "item" is required, given as a registry name. A missing "count" decodes as 1 and
     * missing "enchantments" as an empty list, which hands out a plain stack.
     */
    public static final MapCodec<GiveEnchantedItemReward> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(GiveEnchantedItemReward::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(GiveEnchantedItemReward::count),
            Entry.CODEC.listOf().optionalFieldOf("enchantments", List.of())
                    .forGetter(GiveEnchantedItemReward::enchantments)
    ).apply(i, GiveEnchantedItemReward::new));

    @Override
    public void apply(ServerPlayer player) {
        // A count of zero or below still yields one item: count 0 becomes Math.max(1, 0) = 1.
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        if (!enchantments.isEmpty()) {
            // Decided once before the loop, because put() and applyRandom() both branch on it for
            // every entry.
            boolean book = stack.is(Items.ENCHANTED_BOOK);
            HolderGetter<Enchantment> getter =
                    player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            // Random picks only come from enchantments in the enchanting-table tag, and getOrThrow
            // throws if that tag is absent from the registry.
            HolderSet<Enchantment> pool =
                    player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(EnchantmentTags.IN_ENCHANTING_TABLE);
            RandomSource rng = player.getRandom();
            // Filled in list order, so a random entry only sees what earlier entries added, never
            // what later ones will add.
            List<Holder<Enchantment>> applied = new ArrayList<>();
            for (Entry e : enchantments) {
                if (e.isRandom()) {
                    applyRandom(stack, book, pool, rng, e.level(), applied);
                } else {
                    applySpecific(stack, book, getter, e, applied);
                }
            }
        }
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private void applySpecific(ItemStack stack, boolean book,
                               HolderGetter<Enchantment> getter, Entry e,
                               List<Holder<Enchantment>> applied) {
        // tryParse returns null for a malformed id. In that case the entry is skipped with a
        // warning and the rest of the list still applies.
        Identifier id = Identifier.tryParse(e.enchantment());
        if (id == null) {
            ExfilCraft.LOGGER.warn("give_enchanted_item: bad enchantment id '{}'", e.enchantment());
            return;
        }
        Optional<Holder.Reference<Enchantment>> holder =
                getter.get(ResourceKey.create(Registries.ENCHANTMENT, id));
        if (holder.isEmpty()) {
            ExfilCraft.LOGGER.warn("give_enchanted_item: unknown enchantment '{}'", id);
            return;
        }
        // A specific entry is put on as given: applyRandom's item-applicability, level-range and
        // compatibility checks are not run here.
        int level = e.level().orElse(1);
        put(stack, book, holder.get(), level);
        applied.add(holder.get());
    }

    private void applyRandom(ItemStack stack, boolean book,
                             HolderSet<Enchantment> pool, RandomSource rng,
                             Optional<Integer> level,
                             List<Holder<Enchantment>> applied) {
        // Every candidate must pass each filter below. On a book, the applicability check is
        // skipped, so any enchantment in the pool can be stored.
        List<Holder<Enchantment>> candidates = new ArrayList<>();
        for (Holder<Enchantment> h : pool) {
            Enchantment ench = h.value();
            if (!book && !ench.canEnchant(stack)) continue;
            // Compares by enchantment value, so the same enchantment reached through two different
            // holders still counts as already applied.
            if (containsSame(applied, h)) continue;
            if (!compatibleWithAll(h, applied)) continue;
            // With a fixed level, enchantments whose range cannot hold it are dropped. For
            // example, level 4 excludes an enchantment whose range is 1 to 3.
            if (level.isPresent()) {
                int lv = level.get();
                if (lv < ench.getMinLevel() || lv > ench.getMaxLevel()) continue;
            }
            candidates.add(h);
        }
        if (candidates.isEmpty()) {
            ExfilCraft.LOGGER.warn("give_enchanted_item: no applicable random enchantment for {}{}",
                    item, level.map(l -> " at level " + l).orElse(""));
            return;
        }
        // Picks uniformly among the surviving candidates, using the player's random source.
        Holder<Enchantment> picked = candidates.get(rng.nextInt(candidates.size()));
        Enchantment ench = picked.value();
        int min = ench.getMinLevel(), max = ench.getMaxLevel();
        // Rolls uniformly from min to max inclusive: min 1 and max 3 gives 1 + nextInt(3), which
        // is 1, 2 or 3. If max is not above min, max is used directly, so nextInt never receives a
        // bound below 1.
        int lv = level.orElseGet(() ->
                max <= min ? max : min + rng.nextInt(max - min + 1));
        put(stack, book, picked, lv);
        applied.add(picked);
    }

    private static void put(ItemStack stack, boolean book, Holder<Enchantment> h, int level) {
        if (book) {
            ItemEnchantments cur = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS,
                    ItemEnchantments.EMPTY);
            // The stored component is copied into a mutable builder, updated, and written back, so
            // enchantments already stored on the book are kept, and setting an existing
            // enchantment replaces its level.
            ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(cur);
            m.set(h, level);
            stack.set(DataComponents.STORED_ENCHANTMENTS, m.toImmutable());
        } else {
            stack.enchant(h, level);
        }
    }

    /**
     * An empty applied list returns true, so the first random entry is only held back by the other
     * filters.
     */
    private static boolean compatibleWithAll(Holder<Enchantment> candidate,
                                             List<Holder<Enchantment>> applied) {
        for (Holder<Enchantment> a : applied) {
            if (!Enchantment.areCompatible(candidate, a)) return false;
        }
        return true;
    }

    private static boolean containsSame(List<Holder<Enchantment>> list, Holder<Enchantment> h) {
        for (Holder<Enchantment> a : list) if (a.value() == h.value()) return true;
        return false;
    }

    @Override
    public String describe() {
        // The count is clamped the same way as in apply() so the item's name comes from a valid
        // stack.
        String name = item.getName(new ItemStack(item, Math.max(1, count))).getString();
        // With no entries, the name is prefixed by "Nx " only when count is above 1, for example
        // "3x Diamond Sword".
        if (enchantments.isEmpty()) return (count > 1 ? count + "x " : "") + name;
        List<String> parts = new ArrayList<>();
        for (Entry e : enchantments) {
            if (e.isRandom()) {
                parts.add(e.level().map(l -> "random enchantment " + l)
                        .orElse("random enchantment"));
            } else {
                // A specific entry with no level is shown without a number, even though apply()
                // gives it level 1.
                parts.add(prettyEnchant(e.enchantment()) + e.level().map(l -> " " + l).orElse(""));
            }
        }
        return name + " (" + String.join(", ", parts) + ")";
    }

    /**
     * Drops the namespace and title-cases each underscore-separated word: "minecraft:fire_aspect"
     * becomes "fire_aspect", then "Fire Aspect". Empty words from doubled underscores are skipped.
     */
    private static String prettyEnchant(String id) {
        String p = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        String[] words = p.split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty()) continue;
            sb.append(Character.toUpperCase(words[i].charAt(0)))
                    .append(words[i].substring(1));
            if (i < words.length - 1) sb.append(' ');
        }
        return sb.toString();
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
