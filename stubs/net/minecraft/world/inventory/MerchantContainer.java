// Stand-in for Minecraft's class MerchantContainer: a trading menu's two payment slots and its result slot.
package net.minecraft.world.inventory;

import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import org.jetbrains.annotations.Nullable;

public class MerchantContainer implements Container {
    private final Supplier<MerchantOffers> offers;
    private final NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private @Nullable MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Supplier<MerchantOffers> offers) {
        this.offers = offers;
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    // The result goes whole; a payment slot gives what is asked and the result is picked again.
    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack here = items.get(slot);
        if (slot == 2) {
            items.set(2, ItemStack.EMPTY);
            return here;
        }
        ItemStack out = here.split(amount);
        if (here.isEmpty()) items.set(slot, ItemStack.EMPTY);
        updateSellItem();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return here;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (slot != 2) updateSellItem();
    }

    @Override
    public void setChanged() {
        updateSellItem();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < 3; i++) items.set(i, ItemStack.EMPTY);
        updateSellItem();
    }

    /** The offer the result slot shows: a selected one past the first only when the payment covers it, else the first
     *  offer the payment covers. */
    public void updateSellItem() {
        ItemStack a = items.get(0);
        ItemStack b = items.get(1);
        activeOffer = null;
        MerchantOffers list = offers.get();
        if (!a.isEmpty() || !b.isEmpty()) {
            // As the game does: a selected offer other than the first stands alone, unpaid means no result.
            boolean selected = selectionHint > 0 && selectionHint < list.size();
            if (selected && covers(list.get(selectionHint), a, b)) {
                activeOffer = list.get(selectionHint);
            }
            for (int i = 0; !selected && activeOffer == null && i < list.size(); i++) {
                if (covers(list.get(i), a, b)) activeOffer = list.get(i);
            }
        }
        items.set(2, activeOffer == null ? ItemStack.EMPTY : activeOffer.assemble());
    }

    private static boolean covers(MerchantOffer offer, ItemStack a, ItemStack b) {
        return !offer.isOutOfStock() && (offer.satisfiedBy(a, b) || offer.satisfiedBy(b, a));
    }

    public @Nullable MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int index) {
        this.selectionHint = index;
        updateSellItem();
    }
}
