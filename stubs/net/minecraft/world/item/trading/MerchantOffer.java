// Stand-in for Minecraft's class MerchantOffer: one trade (costs, result, uses, price changes).
package net.minecraft.world.item.trading;

import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements MerchantOfferAccessor {
    private final ItemCost baseCostA;
    private Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private boolean rewardExp = true;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
            float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
            float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostA() {
        // Clamps the base count plus the special price difference to 1 through the stack limit, so
        // count 10 with a difference of -3 costs 7. The game also adds max(0, floor(count × demand
        // × price multiplier)) before clamping. This stub leaves that term out, and satisfiedBy
        // and take use the same count, so demand never raises a price here.
        int count = Math.max(1, Math.min(baseCostA.count() + specialPriceDiff, baseCostA.itemStack().getMaxStackSize()));
        return baseCostA.itemStack().copyWithCount(count);
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    public int getXp() {
        return xp;
    }

    public boolean shouldRewardExp() {
        return rewardExp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int diff) {
        this.specialPriceDiff = diff;
    }

    public void addToSpecialPriceDiff(int add) {
        this.specialPriceDiff += add;
    }

    public void resetSpecialPriceDiff() {
        this.specialPriceDiff = 0;
    }

    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        if (!baseCostA.test(a) || a.getCount() < getCostA().getCount()) return false;
        if (costB.isEmpty()) return b.isEmpty();
        return costB.get().test(b) && b.getCount() >= costB.get().count();
    }

    public boolean take(ItemStack a, ItemStack b) {
        if (!satisfiedBy(a, b)) return false;
        a.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) b.shrink(getCostB().getCount());
        return true;
    }

    public MerchantOffer copy() {
        MerchantOffer o = new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, xp, priceMultiplier, demand);
        o.rewardExp = rewardExp;
        o.specialPriceDiff = specialPriceDiff;
        return o;
    }

    @Override
    public void exfilcraft$setRewardExp(boolean rewardExp) {
        this.rewardExp = rewardExp;
    }

    @Override
    public void exfilcraft$setUses(int uses) {
        this.uses = uses;
    }

    @Override
    public void exfilcraft$setCostB(Optional<ItemCost> costB) {
        this.costB = costB;
    }
}
