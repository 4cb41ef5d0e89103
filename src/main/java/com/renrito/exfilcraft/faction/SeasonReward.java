package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The guaranteed-Rank-6, three-option season reward. Three items of the
 * objective's kind ({@link #kindFor}) are rolled and stored as a pending offer
 * in {@link SeasonRewardData}; the player picks one.
 */
public final class SeasonReward {

    /** Number of items offered per reward. */
    public static final int CHOICES = 3;

    /**
     * Duplicates are rejected for the first 12 attempts and accepted for the last 12.
     */
    private static final int ROLL_ATTEMPTS = 24;

    private SeasonReward() {}

    /** The item kind an objective rolls. Exactly one per objective. */
    public static GearRoll.Kind kindFor(FactionSeasonObjective objective) {
        return switch (objective) {
            case COLLECTIBLES -> GearRoll.Kind.TOOL;
            case FLAG_STANDS -> GearRoll.Kind.ARMOUR;
            case PILLAGERS -> GearRoll.Kind.WEAPON;
        };
    }

    /**
     * Roll up to {@link #CHOICES} Rank 6 items of the objective's kind.
     *
     * <p>Duplicate base items are rejected during the first half of the
     * attempts; after that a duplicate is accepted rather than leaving the
     * offer short. Items are fully repaired and stripped of curses.
     */
    public static List<ItemStack> roll(ServerLevel level, FactionSeasonObjective objective) {
        RandomSource rng = level.getRandom();
        GearRoll.Kind kind = kindFor(objective);
        // Only weapons draw from the full pool; tools and armour use the vanilla pool.
        GearRoll.WeaponPool pool = kind == GearRoll.Kind.WEAPON
            ? GearRoll.WeaponPool.FULL : GearRoll.WeaponPool.VANILLA;
        List<ItemStack> out = new ArrayList<>(CHOICES);
        // Stops at CHOICES or when attempts run out, so the result can be short or empty.
        for (int attempt = 0; attempt < ROLL_ATTEMPTS && out.size() < CHOICES; attempt++) {
            ItemStack rolled = GearRoll.rollGuaranteed(level, rng, GearTier.RANK6, kind, null, pool);
            // An empty roll still uses up an attempt.
            if (rolled.isEmpty()) continue;
            rolled.setDamageValue(0);   // never hand over a worn pick
            uncurse(rolled);
            boolean dupe = false;
            for (ItemStack had : out) {
                // Duplicate means same item type; different enchantments don't make it distinct.
                if (had.getItem() == rolled.getItem()) { dupe = true; break; }
            }
            // Reject duplicates of items already offered, but only for the
            // first half of the attempts.
            if (!dupe || attempt >= ROLL_ATTEMPTS / 2) out.add(rolled);
        }
        return out;
    }

    /** Strip curse enchants in place. */
    private static void uncurse(ItemStack stack) {
        ItemEnchantments have = stack.get(DataComponents.ENCHANTMENTS);
        if (have == null || have.isEmpty()) return;
        // Rebuilt from empty. The component is replaced only if a curse was found, so uncursed
        // stacks are untouched.
        ItemEnchantments.Mutable clean = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        boolean cursed = false;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : have.entrySet()) {
            if (e.getKey().is(EnchantmentTags.CURSE)) { cursed = true; continue; }
            clean.set(e.getKey(), e.getIntValue());
        }
        if (cursed) stack.set(DataComponents.ENCHANTMENTS, clean.toImmutable());
    }

    /** Human-readable enchants line, e.g. "Sharpness V". */
    public static String describe(ItemStack stack) {
        StringBuilder sb = new StringBuilder();
        ItemEnchantments ench = stack.get(DataComponents.ENCHANTMENTS);
        if (ench == null || ench.isEmpty()) {
            sb.append("No enchantments");
        } else {
            for (Object2IntMap.Entry<Holder<Enchantment>> e : ench.entrySet()) {
                // A separator goes before every entry but the first.
                if (!sb.isEmpty()) sb.append(", ");
                sb.append(Enchantment.getFullname(e.getKey(), e.getIntValue()).getString());
            }
        }
        // Always ends with a period, e.g. "Sharpness V, Unbreaking III."
        return sb.append('.').toString();
    }

    /**
     * Roll the reward items and store them as a pending offer. No items are
     * handed over here; the player picks one later.
     */
    public static void offer(ServerPlayer player, FactionSeasonObjective objective) {
        // Does nothing outside a server level or when the level has no server.
        if (!(player.level() instanceof ServerLevel level) || level.getServer() == null) return;
        List<ItemStack> choices = roll(level, objective);
        // An empty roll stores nothing and leaves any existing offer for this objective in place.
        if (choices.isEmpty()) return;
        SeasonRewardData.get(level.getServer()).offer(player.getUUID(), objective, choices);
    }
}
