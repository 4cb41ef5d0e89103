// Stand-in for Minecraft's class MerchantResultSlot: the result slot of a trading menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;

public class MerchantResultSlot extends Slot {
    private final Merchant merchant;
    private final Player player;

    public MerchantResultSlot(Player player, Merchant merchant, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.merchant = merchant;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
