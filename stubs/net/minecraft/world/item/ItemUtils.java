// Stand-in for Minecraft's class ItemUtils: small item helpers.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
        return createFilledResult(empty, player, filled, true);
    }

    /**
     * One of the empty stack becomes the filled item: the last one turns into it in the hand, otherwise the filled
     * item goes into the inventory (dropped at the player when it is full). A creative player's stack isn't spent and
     * the filled item is added (with preventDuplicates, only when the inventory holds none like it).
     */
    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled, boolean preventDuplicates) {
        if (player.hasInfiniteMaterials()) {
            if (!preventDuplicates || !player.getInventory().contains(filled)) player.getInventory().add(filled);
            return empty;
        }
        empty.shrink(1);
        if (empty.isEmpty()) return filled;
        if (!player.getInventory().add(filled)) player.drop(filled, false);
        return empty;
    }
}
