// Stand-in for Minecraft's class ItemUtils: small item helpers.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * Ignores player and discards filled while empty items remain, unlike Minecraft, which puts
     * filled in the player's inventory.
     */
    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
        empty.shrink(1);
        return empty.isEmpty() ? filled : empty;
    }

    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled, boolean preventDuplicates) {
        return createFilledResult(empty, player, filled);
    }
}
