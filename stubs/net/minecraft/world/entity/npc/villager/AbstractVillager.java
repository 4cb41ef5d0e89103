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
        // This fills an empty list with no trades, unlike Minecraft, which generates trades
        // through updateTrades on first use.
        if (offers == null) offers = new MerchantOffers();
        return offers;
    }

    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public void notifyTrade(MerchantOffer offer) {
        // Only counts a use here; Minecraft's also rewards trade experience, posts a trade event
        // and triggers the player's trade criterion.
        offer.increaseUses();
    }

    // ---- saving: a merchant keeps its offers, as the game saves them with it ----

    // A cost as a stack: its item, count and the components it asks for.
    private static final com.mojang.serialization.Codec<net.minecraft.world.item.trading.ItemCost> COST =
            ItemStack.CODEC.xmap(AbstractVillager::costOf, net.minecraft.world.item.trading.ItemCost::itemStack);
    private static final com.mojang.serialization.Codec<MerchantOffer> OFFER =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    COST.fieldOf("buy").forGetter(MerchantOffer::getItemCostA),
                    COST.optionalFieldOf("buyB").forGetter(MerchantOffer::getItemCostB),
                    ItemStack.CODEC.fieldOf("sell").forGetter(MerchantOffer::getResult),
                    com.mojang.serialization.Codec.INT.fieldOf("uses").forGetter(MerchantOffer::getUses),
                    com.mojang.serialization.Codec.INT.fieldOf("maxUses").forGetter(MerchantOffer::getMaxUses),
                    com.mojang.serialization.Codec.INT.fieldOf("xp").forGetter(MerchantOffer::getXp),
                    com.mojang.serialization.Codec.FLOAT.fieldOf("priceMultiplier").forGetter(MerchantOffer::getPriceMultiplier),
                    com.mojang.serialization.Codec.INT.fieldOf("demand").forGetter(MerchantOffer::getDemand),
                    com.mojang.serialization.Codec.BOOL.fieldOf("rewardExp").forGetter(MerchantOffer::shouldRewardExp)
            ).apply(i, (a, b, sell, uses, max, xp, mult, demand, reward) -> {
                MerchantOffer offer = new MerchantOffer(a, b, sell, uses, max, xp, mult, demand);
                offer.exfilcraft$setRewardExp(reward);
                return offer;
            }));

    @SuppressWarnings("unchecked")
    private static net.minecraft.world.item.trading.ItemCost costOf(ItemStack stack) {
        net.minecraft.world.item.trading.ItemCost.Components.Builder asked =
                net.minecraft.world.item.trading.ItemCost.Components.builder();
        stack.getComponentsPatch().entrySet().forEach(e -> e.getValue().ifPresent(v ->
                asked.expect((net.minecraft.core.component.DataComponentType<Object>) e.getKey(), v)));
        return new net.minecraft.world.item.trading.ItemCost(stack.getItemHolder(), stack.getCount(), asked.build());
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the offers are saved here, not the eight-slot inventory or the experience, which
        // Minecraft's villagers also store.
        if (offers != null) output.store("Offers", OFFER.listOf(), offers);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Offers", OFFER.listOf()).ifPresent(list -> offers = new MerchantOffers(list));
    }

    /**
     * Empty here; Minecraft's plays a trade-updated sound.
     */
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
