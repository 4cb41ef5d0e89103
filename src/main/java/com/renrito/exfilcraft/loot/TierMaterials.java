package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItemTags;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Tier material locks.
 *
 * <p>Netherite belongs to the Nether raid level, echo to the Deep Dark, enderite to the End raid
 * level. An item in one of the {@link ModItemTags tier tags} is only allowed in its tier's home
 * level; every other item is allowed anywhere.
 */
public final class TierMaterials {

    private TierMaterials() {}

    /**
     * Each tier pairs an item tag with a test on the level key that decides whether a level is
     * that tier's home.
     */
    private enum Tier {
        NETHERITE(ModItemTags.NETHERITE_TIER, ModDimensions::isNetherRaidLevel),
        ECHO(ModItemTags.ECHO_TIER, ModDimensions::isDeepDarkLevel),
        ENDERITE(ModItemTags.ENDERITE_TIER, ModDimensions::isEndRaidLevel);

        private final TagKey<Item> tag;
        private final Predicate<ResourceKey<Level>> home;

        Tier(TagKey<Item> tag, Predicate<ResourceKey<Level>> home) {
            this.tag = tag;
            this.home = home;
        }
    }

    // Cached once; the enum values array is cloned on every call.
    private static final Tier[] TIERS = Tier.values();

    /** The tier this item carries, or null if it is allowed in every level. */
    private static @Nullable Tier tierOf(Item item) {
        Holder.Reference<Item> holder = item.builtInRegistryHolder();
        // Tiers are checked in declaration order, so an item in several tier tags takes the first
        // match and is allowed only in that tier's home.
        for (Tier tier : TIERS) {
            if (holder.is(tier.tag)) return tier;
        }
        return null;
    }

    public static boolean allowedIn(ServerLevel level, Item item) {
        Tier tier = tierOf(item);
        // A null tier means the item carries no lock and passes in every level.
        return tier == null || tier.home.test(level.dimension());
    }

    public static boolean allowedIn(ServerLevel level, ItemStack stack) {
        // Empty stacks always pass, so strip never removes empty slots.
        return stack.isEmpty() || allowedIn(level, stack.getItem());
    }

    /**
     * Item predicate: true keeps the item. The level's allowances are read once, after which each
     * item is one enum-indexed test.
     */
    public static Predicate<Item> allowedIn(ServerLevel level) {
        ResourceKey<Level> dim = level.dimension();
        boolean[] allowed = new boolean[TIERS.length];
        // The array is sized to TIERS.length, so every ordinal indexes into it.
        for (Tier tier : TIERS) allowed[tier.ordinal()] = tier.home.test(dim);
        return item -> {
            Tier tier = tierOf(item);
            return tier == null || allowed[tier.ordinal()];
        };
    }

    /**
     * Remove every stack from {@code loot} that is not allowed in {@code level}. Mutates the list in
     * place.
     */
    public static void strip(ServerLevel level, List<ItemStack> loot) {
        // removeIf needs a list that supports removal; it throws UnsupportedOperationException
        // when a disallowed stack would be removed from one that does not.
        loot.removeIf(stack -> !allowedIn(level, stack));
    }
}
