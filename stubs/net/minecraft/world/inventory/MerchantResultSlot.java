// Stand-in for Minecraft's class MerchantResultSlot: the result slot of a trading menu; taking it pays for the trade.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    // The payment is taken for the active offer, which counts its use and tells the merchant (a client menu has none).
    @Override
    public void onTake(Player player, ItemStack stack) {
        MerchantOffer offer = slots.getActiveOffer();
        if (offer != null) {
            ItemStack a = slots.getItem(0);
            ItemStack b = slots.getItem(1);
            if (offer.take(a, b) || offer.take(b, a)) {
                if (merchant != null) {
                    merchant.notifyTrade(offer);
                    if (merchant instanceof AbstractVillager villager) {
                        NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(player, offer, villager));
                    }
                    merchant.overrideXp(merchant.getVillagerXp() + offer.getXp());
                }
                slots.setItem(0, a.isEmpty() ? ItemStack.EMPTY : a);
                slots.setItem(1, b.isEmpty() ? ItemStack.EMPTY : b);
            }
        }
        setChanged();
    }
}
