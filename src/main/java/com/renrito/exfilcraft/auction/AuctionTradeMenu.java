package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.enchant.EmeraldBlocks;
import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.util.InventoryUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The counter. The buyer offers payment, and the purchase only goes through once
 * it matches.
 *
 * <pre>
 *   0 .. 1      payment slots, one per price term
 *   2           the goods, shown but not takeable
 *   3 .. 29     the buyer's own inventory, 27
 *   30 .. 38    the buyer's own hotbar, 9
 * </pre>
 *
 * <p>Every count on the counter is checked against the listing at the moment of
 * confirmation, on the server, not from anything the client reports about the deal.
 */
public class AuctionTradeMenu extends AbstractContainerMenu {

    public static final int PAY_A = 0;
    public static final int PAY_B = 1;
    public static final int GOODS = 2;

    private static final int MENU_SLOTS = 3;

    /** What the screen shows under the counter. */
    public static final int READY = 0;
    public static final int PAYMENT_SHORT = 1;
    public static final int NEED_FEE = 2;
    /** The listing is gone or was taken under us. */
    public static final int GONE = 3;
    /** Already paid, awaiting pickup. */
    public static final int SOLD = 4;

    private final TradeOffer offer;
    private final Player owner;

    /** Just the payment terms. The goods sit in {@link #display}. */
    private final Container payment = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Forwards edits in the payment container to slotsChanged, so status is recomputed as
            // soon as payment moves.
            AuctionTradeMenu.this.slotsChanged(this);
        }
    };

    /**
     * A copy of the goods, shown as a picture. Its slot refuses both placing and
     * pickup, so they can see what they are buying, and cannot take it.
     */
    private final Container display = new SimpleContainer(1);

    private final DataSlot status = DataSlot.standalone();

    private boolean settled = false;

    public AuctionTradeMenu(int containerId, Inventory playerInv, TradeOffer offer) {
        super((MenuType) ModMenus.AUCTION_TRADE.get(), containerId);
        this.offer = offer;
        this.owner = playerInv.player;

        display.setItem(0, offer.goods().copy());

        // Two payment slots. Which one is asked for what is drawn behind them, so an
        // empty slot with an image in it reads as "put it here".
        addSlot(new Slot(payment, 0, 30, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return !AuctionRules.blocked(s);
            }
        });
        addSlot(new Slot(payment, 1, 56, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                // Only a two-part price has a second slot to put anything in.
                return offer.terms().size() > 1 && !AuctionRules.blocked(s);
            }
        });

        // The goods, looked at but not touched.
        addSlot(new Slot(display, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return false;
            }

            @Override
            public boolean mayPickup(Player p) {
                return false;
            }
        });

        // The player's 3x9 inventory, then the hotbar, after the MENU_SLOTS above.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Player inventory indices 9..35 are the main grid and 0..8 the hotbar. The hotbar
                // row sits 4 pixels lower: 126 + 3 × 18 + 4 = 184.
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, 126 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(playerInv, c, 8 + c * 18, 184));
        }

        // Registering the slot is what sends status to the client screen.
        addDataSlot(status);
        // Start pessimistic. The next recompute sets the real state.
        status.set(PAYMENT_SHORT);
    }

    public TradeOffer offer() {
        return offer;
    }

    public int status() {
        return status.get();
    }

    /** Does the counter cover every term of the price. */
    public boolean paymentComplete() {
        List<PriceTerm> terms = offer.terms();
        // With no terms there is nothing to match, so an offers-only listing never counts as paid
        // here.
        if (terms.isEmpty()) {
            return false;
        }
        for (int i = 0; i < terms.size(); i++) {
            // Payment slot i is matched only against term i, so the order of terms fixes which
            // slot pays what.
            if (!AuctionPrice.paidBy(terms.get(i), payment.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    /** Does the payment slot at {@code i} satisfy the term it is drawn against. For the screen. */
    public boolean slotSatisfied(int i) {
        List<PriceTerm> terms = offer.terms();
        return i < terms.size() && AuctionPrice.paidBy(terms.get(i), payment.getItem(i));
    }

    /** The term drawn behind a payment slot, or null where no such term exists. For the screen. */
    public PriceTerm termFor(int i) {
        List<PriceTerm> terms = offer.terms();
        return i < terms.size() ? terms.get(i) : null;
    }

    // --- status -----------------------------------------------------------

    private void recompute() {
        // Only the server computes status; the client sees the value synced through the data slot.
        if (!(owner instanceof ServerPlayer player)) {
            return;
        }
        status.set(evaluate(player));
    }

    private int evaluate(ServerPlayer player) {
        // Checked first so a buyer who just paid sees sold rather than gone, even after the
        // listing changes.
        if (settled) {
            return SOLD;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return GONE;
        }
        AuctionData.Listing listing = AuctionData.get(server).listing(offer.listingId());
        // The seller viewing their own listing, a removed listing, and one without buy-now all
        // read as gone.
        if (listing == null || !listing.hasBuyNow() || listing.seller().equals(player.getUUID())) {
            return GONE;
        }
        if (listing.isPending()) {
            // Once a sale is pending, only its buyer sees it as sold; everyone else sees it as
            // gone.
            return listing.pending().get().buyer().equals(player.getUUID()) ? SOLD : GONE;
        }
        if (!paymentComplete()) {
            return PAYMENT_SHORT;
        }
        if (InventoryUtil.countEmeralds(player) < offer.fee()) {
            return NEED_FEE;
        }
        return READY;
    }

    /** The listing if it still exists and still awaits payment from this player, else null. */
    private AuctionData.Listing liveListing(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return null;
        }
        AuctionData.Listing listing = AuctionData.get(server).listing(offer.listingId());
        if (listing == null || listing.isPending() || !listing.hasBuyNow()) {
            return null;
        }
        return listing.seller().equals(player.getUUID()) ? null : listing;
    }

    // --- recompute on change ----------------------------------------------

    @Override
    public void slotsChanged(Container c) {
        super.slotsChanged(c);
        // Payment changes recompute at once; listing changes are caught by the
        // periodic check below.
        if (c == payment) {
            recompute();
        }
    }

    /**
     * Ticks since the last recompute. The listing can change without anything in
     * this menu moving, so it is re-checked every ten ticks.
     */
    private int sinceCheck = 0;

    @Override
    public void broadcastChanges() {
        if (++sinceCheck >= 10) {
            sinceCheck = 0;
            recompute();
        }
        super.broadcastChanges();
    }

    // --- confirming a payment ---------------------------------------------

    /**
     * Take the offer's payment and buy. Returns {@code null} on success, otherwise
     * the reason, which the screen shows near the button.
     *
     * <p>Re-checks everything from scratch rather than trusting that the status slot
     * said it was valid a tick ago, since a listing can vanish between two ticks.
     */
    public String confirm(ServerPlayer player) {
        if (player != owner) {
            return null;
        }
        int state = evaluate(player);
        if (state != READY) {
            return switch (state) {
                case NEED_FEE -> "You need " + Emeralds.count(offer.fee()) + " in your pockets for the trade fee.";
                case SOLD -> "You have already paid for this one.";
                case GONE -> "That listing is gone.";
                default -> "The counter does not add up yet.";
            };
        }
        // Unlike evaluate, this refuses any pending listing, even one pending to this buyer.
        AuctionData.Listing listing = liveListing(player);
        if (listing == null) {
            return "That listing is gone.";
        }

        // Refuse any payment item that may not be traded.
        for (int i = 0; i < payment.getContainerSize(); i++) {
            String blocked = AuctionRules.reason(payment.getItem(i));
            if (blocked != null) {
                return blocked;
            }
        }

        // Take the priced payment and the fee.
        List<ItemStack> paid = new ArrayList<>();
        for (int i = 0; i < listing.price().size(); i++) {
            ItemStack part = takeTerm(listing.price().get(i), i);
            if (!part.isEmpty()) {
                paid.add(part);
            }
        }
        // The fee is taken after the payment terms have been removed from the counter.
        InventoryUtil.consumeEmeralds(player, offer.fee());

        AuctionData.PendingSale sale = new AuctionData.PendingSale(
                player.getUUID(), player.getGameProfile().name(),
                paid, offer.fee(), System.currentTimeMillis());
        // Status only turns to sold when the manager accepts the sale; the recompute below pushes
        // that to the screen.
        settled = AuctionManager.onSalePaid(player, listing, sale);
        recompute();
        return null;
    }

    /**
     * Take one price term's worth out of the counter slot that holds it, returning
     * the part to add to the purchase.
     *
     * <p>Emerald blocks offered against an emerald term are taken only as far as the
     * price needs; whatever their value exceeds the price by comes back to the buyer
     * as loose emeralds.
     */
    private ItemStack takeTerm(PriceTerm term, int slot) {
        ItemStack held = payment.getItem(slot);
        if (held.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Blocks are taken only as far as blocksFor says, and the surplus comes back as change.
        // For example, if blocksFor(20) is 3, the value is 27 and 7 loose emeralds are refunded. A
        // non-positive difference refunds nothing.
        if (AuctionPrice.isEmeraldTerm(term) && held.is(Items.EMERALD_BLOCK)) {
            // Never break more blocks than the price needs.
            int blocks = Math.min(held.getCount(), EmeraldBlocks.blocksFor(term.count()));
            held.shrink(blocks);
            payment.setItem(slot, held.isEmpty() ? ItemStack.EMPTY : held);

            int value = blocks * 9;
            refund(value - term.count());
            // Hand over exactly the count owed, as loose emeralds.
            return new ItemStack(Items.EMERALD, term.count());
        }

        int take = Math.min(term.count(), held.getCount());
        ItemStack part = held.copy();
        part.setCount(take);
        held.shrink(take);
        payment.setItem(slot, held.isEmpty() ? ItemStack.EMPTY : held);
        return part;
    }

    private void refund(int emeralds) {
        if (emeralds <= 0 || owner == null || owner.level().isClientSide()) {
            return;
        }
        ItemStack change = new ItemStack(Items.EMERALD, emeralds);
        // Change that does not fit in the inventory is dropped at the player's feet instead.
        if (!owner.getInventory().add(change)) {
            owner.drop(change, false);
        }
    }

    // --- shift-click ------------------------------------------------------

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack ret = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ret;
        }
        ItemStack stack = slot.getItem();
        ret = stack.copy();

        int invStart = MENU_SLOTS;
        int invEnd = slots.size();

        if (index < invStart) {
            // From the counter back to the player.
            if (index == GOODS) {
                return ItemStack.EMPTY; // The goods cannot be taken.
            }
            // Reverse order fills the hotbar end first.
            if (!this.moveItemStackTo(stack, invStart, invEnd, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, ret);
        } else {
            // From the player towards the counter, preferably into a slot whose term
            // the stack would actually pay.
            int target = preferredSlot(stack);
            // Moves into exactly one slot, so a stack never spreads across both payment slots.
            if (target < 0 || !this.moveItemStackTo(stack, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning empty when nothing moved stops the repeated shift-click calls.
        if (stack.getCount() == ret.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return ret;
    }

    /**
     * An empty payment slot for this stack to go in, preferring one whose term the
     * stack would actually pay. -1 if there is none.
     */
    private int preferredSlot(ItemStack stack) {
        List<PriceTerm> terms = offer.terms();
        for (int i = 0; i < terms.size(); i++) {
            if (AuctionPrice.valueIn(terms.get(i), stack) > 0 && payment.getItem(i).isEmpty()) {
                return i;
            }
        }
        // Falls back to any empty slot that has a term; a single-term price never fills slot 1
        // this way.
        for (int i = 0; i < terms.size(); i++) {
            if (payment.getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1; // Full.
    }

    /**
     * Always valid; {@link #confirm} re-checks the listing before any sale.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Whatever was left in the payment slots goes back, rather than vanishing
        // with the menu.
        clearContainer(player, payment);
    }
}
