// Stand-in for Minecraft's class MerchantMenu: the trading menu (two payment slots, one result).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    protected final Merchant trader;
    protected final SimpleContainer tradeContainer = new SimpleContainer(3);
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
        addSlot(new Slot(tradeContainer, 2, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader == null ? clientOffers : trader.getOffers();
    }

    public void setOffers(MerchantOffers offers) {
        this.clientOffers = offers;
    }

    public void setSelectionHint(int index) {
    }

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

    public void tryMoveItems(int selectedOffer) {
    }

    @Override
    public boolean stillValid(Player player) {
        return trader == null || trader.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
    }
}
