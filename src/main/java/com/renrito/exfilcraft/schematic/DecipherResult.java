package com.renrito.exfilcraft.schematic;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.registry.ModDataComponents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Helpers for the deciphered-schematic carrier: stamping it with its
 * category and tier, and resolving carriers a player holds into rolled
 * templates.
 */
public final class DecipherResult {
    private DecipherResult() {}

    /**
     * Stamp a deciphered-schematic carrier with its tier+category and a
     * presentation name/rarity matching the tier.
     */
    public static void stamp(ItemStack result, BenchScope category, int tier) {
        // Store the compact category enum name, not the translation key.
        result.set(ModDataComponents.DECIPHER_CATEGORY.get(), category.name());
        result.set(ModDataComponents.DECIPHER_TIER.get(), tier);
        // The display name uses the vanilla enchantment level key for the numeral and the tier's
        // colour. The tier is stored here without clamping.
        result.set(DataComponents.ITEM_NAME, Component
                .translatable("item.exfilcraft.deciphered_schematic",
                        Component.translatable("enchantment.level." + tier))
                .withStyle(Schematics.colourOf(tier)));
        result.set(DataComponents.RARITY, Schematics.rarityOf(tier));
    }

    /** Rolls a template for a stamped carrier, or {@link ItemStack#EMPTY} if
     *  {@code stack} isn't one (or its category is unknown). */
    private static ItemStack templateFor(ItemStack stack, RandomSource rng) {
        String name = stack.get(ModDataComponents.DECIPHER_CATEGORY.get());
        Integer tier = stack.get(ModDataComponents.DECIPHER_TIER.get());
        // A stack needs both components to count as a carrier, so EMPTY and ordinary items return
        // EMPTY.
        if (name == null || tier == null) return ItemStack.EMPTY;
        BenchScope category;
        try {
            category = BenchScope.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ItemStack.EMPTY;
        }
        // Every call draws a fresh roll, so each call consumes randomness and may return a
        // different template.
        return Decipher.roll(category, tier, rng);
    }

    /**
     * Replace every deciphered-schematic carrier the player holds — on the
     * cursor and in the inventory — with one rolled template per carrier.
     */
    public static void resolve(Player player) {
        RandomSource rng = player.getRandom();
        // With no open menu there is no cursor stack, and only the inventory is scanned.
        ItemStack carried = player.containerMenu == null ? ItemStack.EMPTY : player.containerMenu.getCarried();
        ItemStack fromCarried = templateFor(carried, rng);
        if (!fromCarried.isEmpty()) {
            // The count is read before the cursor is replaced. One roll goes to the cursor, which
            // leaves count − 1 for the inventory.
            int count = carried.getCount();
            // The first roll takes the cursor; the rest go to the inventory.
            player.containerMenu.setCarried(fromCarried);
            giveRolled(player, carried, count - 1, rng);
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // This check draws a roll and throws it away. The stack's actual templates come from
            // giveRolled.
            if (templateFor(stack, rng).isEmpty()) continue;
            int count = stack.getCount();
            // The slot is cleared before any rolls are handed out, so a roll can land back in this
            // slot.
            inventory.setItem(i, ItemStack.EMPTY);
            giveRolled(player, stack, count, rng);
        }
    }

    /** Gives {@code count} fresh rolls of {@code standIn}, stopping at the first empty roll. */
    private static void giveRolled(Player player, ItemStack standIn, int count, RandomSource rng) {
        // The carrier was already removed from the cursor or slot. An empty roll therefore ends
        // the loop, and the remaining count is not given back.
        for (int i = 0; i < count; i++) {
            ItemStack rolled = templateFor(standIn, rng);
            if (rolled.isEmpty()) return;
            player.getInventory().placeItemBackInInventory(rolled);
        }
    }
}
