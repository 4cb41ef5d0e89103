package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItemTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;

/**
 * Reads a keyring: keys stored in a ring's bundle contents count the same as
 * loose keys in the player's inventory and pocket.
 */
public final class KeyRing {
    /**
     * Static helpers only; never instantiated.
     */
    private KeyRing() {}

    public static boolean isRing(ItemStack stack) {
        return stack.getItem() instanceof KeyRingItem;
    }

    /** Whether this item is a key for the keyring: anything in the keys tag. */
    public static boolean isKey(ItemStack stack) {
        return stack.is(ModItemTags.KEYRING_KEYS);
    }

    /**
     * Whether a stack counts for the requested key: the key itself, or a ring
     * that contains one. Reads only data components.
     */
    public static boolean holds(ItemStack held, Item key) {
        // A loose key is checked first; a ring counts only if at least one matching key sits in
        // its bundle contents.
        return held.is(key) || (isRing(held) && count(held, s -> s.is(key)) > 0);
    }

    /**
     * Spends one key of the given kind from a loose key or a keyring held by
     * the player. Skipped in creative mode.
     */
    public static void spendOne(ItemStack held, Item key, Player player) {
        if (player.getAbilities().instabuild) return;
        // A stack that is the key itself is shrunk directly. A ring that lacks the key is left
        // unchanged and nothing is spent.
        if (held.is(key)) held.shrink(1);
        else if (isRing(held)) take(held, s -> s.is(key), 1);
    }

    /**
     * A copy of {@code template} if {@code ring} holds at least the template's
     * count of items with the same item and components, otherwise empty.
     */
    public static ItemStack matching(ItemStack ring, ItemStack template) {
        // An empty template or a non-ring always yields EMPTY.
        if (!isRing(ring) || template.isEmpty()) return ItemStack.EMPTY;
        Predicate<ItemStack> match = s -> ItemStack.isSameItemSameComponents(s, template);
        // Counts add up across entries, so a template of 3 is met by entries of 2 and 1. The copy
        // keeps the caller's template unchanged.
        return count(ring, match) >= template.getCount() ? template.copy() : ItemStack.EMPTY;
    }

    /** Consumes the requested matching keys from {@code ring}, if present. */
    public static void take(ItemStack ring, ItemStack template, int amount) {
        take(ring, s -> ItemStack.isSameItemSameComponents(s, template), amount);
    }

    /**
     * Whether the server-side player carries this key, loose or inside any
     * keyring in their inventory or pocket.
     */
    public static boolean playerHas(ServerPlayer player, Item key) {
        // Covers every inventory slot plus the pocket, not only the hands.
        for (ItemStack s : allStacks(player)) {
            if (s.is(key) || (isRing(s) && count(s, k -> k.is(key)) > 0)) return true;
        }
        return false;
    }

    /**
     * Spends one of this key: a loose copy first, then a ring holding one.
     * Returns true if one was consumed.
     */
    public static boolean consumeOne(ServerPlayer player, Item key) {
        List<ItemStack> stacks = allStacks(player);
        // Two passes so a loose key anywhere is spent before any ring, even a ring earlier in the
        // list.
        for (ItemStack s : stacks) {
            if (s.is(key)) {
                s.shrink(1);
                return true;
            }
        }
        for (ItemStack s : stacks) {
            // take() returns false when this ring lacks the key, so the loop moves on to the next
            // ring.
            if (isRing(s) && take(s, k -> k.is(key), 1)) return true;
        }
        return false;
    }

    /**
     * consumeOne shrinks these stacks in place, so the list must hold the stacks themselves.
     */
    private static List<ItemStack> allStacks(ServerPlayer player) {
        List<ItemStack> out = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) out.add(inv.getItem(i));
        out.addAll(ModAttachments.getPocket(player).items);
        return out;
    }

    private static int count(ItemStack ring, Predicate<ItemStack> match) {
        BundleContents contents = ring.get(DataComponents.BUNDLE_CONTENTS);
        // A ring with no bundle component holds nothing.
        if (contents == null) return 0;
        int total = 0;
        for (ItemStackTemplate item : contents.items()) {
            // Each entry becomes a fresh stack, so testing and counting never touch the ring.
            ItemStack s = item.create();
            if (match.test(s)) total += s.getCount();
        }
        return total;
    }

    /** Removes {@code amount} matching items from the ring's bundle contents. */
    private static boolean take(ItemStack ring, Predicate<ItemStack> match, int amount) {
        BundleContents contents = ring.get(DataComponents.BUNDLE_CONTENTS);
        // All or nothing: if fewer than amount match, the ring is left untouched and false is
        // returned.
        if (contents == null || count(ring, match) < amount) return false;
        // The work is done on copies, and then the whole component is replaced.
        List<ItemStack> items = new ArrayList<>(contents.itemCopyStream().toList());
        int remaining = amount;
        for (ItemStack s : items) {
            // Example: amount 3 with matching entries of 2 and 5 empties the first entry and
            // leaves 3 in the second.
            if (remaining <= 0) break;
            if (!match.test(s)) continue;
            int take = Math.min(remaining, s.getCount());
            s.shrink(take);
            remaining -= take;
        }
        List<ItemStackTemplate> kept = new ArrayList<>(items.size());
        // Emptied entries are dropped, since fromNonEmptyStack needs a non-empty stack.
        for (ItemStack s : items) if (!s.isEmpty()) kept.add(ItemStackTemplate.fromNonEmptyStack(s));
        ring.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(kept));
        return true;
    }
}
