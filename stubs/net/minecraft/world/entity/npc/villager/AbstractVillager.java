// Stand-in for Minecraft's class AbstractVillager: a mob that trades.
package net.minecraft.world.entity.npc.villager;

import com.renrito.exfilcraft.mixin.AbstractVillagerAccessor;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Merchant,
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        AbstractVillagerAccessor {
    public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    private Player tradingPlayer;
    protected MerchantOffers offers;
    private int villagerXp;

    private int unhappyCounter;

    public int getUnhappyCounter() {
        return unhappyCounter;
    }

    public void setUnhappyCounter(int ticks) {
        this.unhappyCounter = ticks;
    }

    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public void setTradingPlayer(Player player) {
        this.tradingPlayer = player;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    public MerchantOffers getOffers() {
        if (offers == null) offers = new MerchantOffers();
        return offers;
    }

    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public void notifyTrade(MerchantOffer offer) {
    }

    public void notifyTradeUpdated(ItemStack stack) {
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void overrideXp(int xp) {
        this.villagerXp = xp;
    }

    public boolean showProgressBar() {
        return true;
    }

    public SoundEvent getNotifyTradeSound() {
        return null;
    }

    public boolean isClientSide() {
        return level() != null && level().isClientSide();
    }

    public boolean stillValid(Player player) {
        return tradingPlayer == player && isAlive();
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    private final SimpleContainer inventory = new SimpleContainer(8);

    @Override
    public void exfilcraft$setOffers(MerchantOffers offers) {
        this.offers = offers;
    }
}
