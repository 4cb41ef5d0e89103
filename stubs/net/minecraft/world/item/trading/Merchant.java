// Stand-in for Minecraft's interface Merchant: something that offers trades to a player.
package net.minecraft.world.item.trading;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    default boolean canRestock() {
        return false;
    }

    default void playNotifyTradeSound() {
    }

    boolean isClientSide();

    /** Opens a trading menu over this merchant for the player and sends it the offers. */
    default void openTradingScreen(Player player, net.minecraft.network.chat.Component name, int level) {
        // Sets the trading player itself; the game's method leaves that to its callers, which set
        // it before opening the screen.
        setTradingPlayer(player);
        java.util.OptionalInt id = player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (containerId, inventory, p) -> new net.minecraft.world.inventory.MerchantMenu(containerId, inventory, this),
                name));
        if (id.isPresent() && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            MerchantOffers offers = getOffers();
            if (offers != null && !offers.isEmpty()) {
                sp.sendMerchantOffers(id.getAsInt(), offers, level, getVillagerXp(), showProgressBar(), canRestock());
            }
        }
    }

    boolean stillValid(Player player);
}
