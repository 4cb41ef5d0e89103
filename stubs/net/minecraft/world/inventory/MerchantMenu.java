// Stand-in for Minecraft's class MerchantMenu: the trading menu (two payment slots, one result).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    protected final Merchant trader;
    protected final MerchantContainer tradeContainer = new MerchantContainer(this::getOffers);
    private MerchantOffers clientOffers = new MerchantOffers();
    private int merchantLevel;
    private boolean showProgressBar;
    private boolean canRestock;

    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader == null ? clientOffers : trader.getOffers();
    }

    /**
     * This stub keeps the list in the menu, whereas Minecraft passes it to the trader through
     * overrideOffers.
     */
    public void setOffers(MerchantOffers offers) {
        this.clientOffers = offers;
    }

    public void setSelectionHint(int index) {
        tradeContainer.setSelectionHint(index);
    }

    /**
     * This stub has an empty body, so the xp is dropped, whereas Minecraft passes it to the trader
     * through overrideXp.
     */
    public void setXp(int xp) {
    }

    public int getTraderXp() {
        return trader == null ? 0 : trader.getVillagerXp();
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    public int getTraderLevel() {
        return merchantLevel;
    }

    public void setShowProgressBar(boolean show) {
        this.showProgressBar = show;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    public void setCanRestock(boolean canRestock) {
        this.canRestock = canRestock;
    }

    public boolean canRestock() {
        return canRestock;
    }

    // Selecting an offer: the payment slots give back what they hold, then take the offer's costs from the inventory.
    public void tryMoveItems(int selectedOffer) {
        if (selectedOffer < 0 || selectedOffer >= getOffers().size()) return;
        for (int i = 0; i < 2; i++) {
            ItemStack held = tradeContainer.getItem(i);
            if (held.isEmpty()) continue;
            moveItemStackTo(held, 3, 39, true);
            if (!held.isEmpty()) return;
            tradeContainer.setItem(i, ItemStack.EMPTY);
        }
        MerchantOffer offer = getOffers().get(selectedOffer);
        fillPayment(0, offer.getItemCostA());
        offer.getItemCostB().ifPresent(cost -> fillPayment(1, cost));
    }

    // Gathers stacks the cost accepts from the inventory into the payment slot, up to a full stack.
    private void fillPayment(int slot, ItemCost cost) {
        for (int i = 3; i < 39; i++) {
            ItemStack here = slots.get(i).getItem();
            ItemStack held = tradeContainer.getItem(slot);
            if (here.isEmpty() || !cost.test(here) || !held.isEmpty() && !ItemStack.isSameItemSameComponents(held, here)) {
                continue;
            }
            int n = Math.min(here.getCount(), here.getMaxStackSize() - held.getCount());
            if (n <= 0) return;
            ItemStack moved = slots.get(i).remove(n);
            if (held.isEmpty()) held = moved;
            else held.grow(n);
            tradeContainer.setItem(slot, held);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return trader == null || trader.stillValid(player);
    }

    // Payment and result go to the inventory (the result paid for as taken), the inventory between main and hotbar.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (index >= 39 || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean ok = index < 3 ? moveItemStackTo(stack, 3, 39, true)
                : index < 30 ? moveItemStackTo(stack, 30, 39, false) : moveItemStackTo(stack, 3, 30, false);
        if (!ok) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        if (index == 2) slot.onTake(player, moved);
        return moved;
    }

    // The payment left in the slots goes back to the player.
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (trader != null) trader.setTradingPlayer(null);
        tradeContainer.removeItemNoUpdate(2);
        clearContainer(player, tradeContainer);
    }
}
