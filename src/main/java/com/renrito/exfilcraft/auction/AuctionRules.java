package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.item.ContractItem;
import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Which items may be traded or posted on the auction house.
 *
 * <p>Contracts, quest items, no-trade items, faction items, spawn eggs and
 * anything in the globally blocked item tag cannot be traded. Posting further
 * requires the allowed-selling tag, except for cosmetic capes.
 *
 * <p>Every refusal carries a reason so a player knows why.
 */
public final class AuctionRules {

    private AuctionRules() {
    }

    /**
     * Why {@code stack} cannot be posted, or null when it can. Items that
     * cannot be traded at all give their {@link #reason}; other items outside
     * the allowed-selling tag, other than cosmetic capes, get a generic line.
     */
    public static String whyNotSellable(ItemStack stack) {
        // Trade bans come first, so their specific message wins over the generic selling line.
        String denied = reason(stack);
        if (denied != null) {
            return denied;
        }
        // An empty stack returns null here. sellable rejects it separately.
        if (stack.isEmpty() || stack.is(ModItemTags.AUCTION_ALLOWED_SELLING)) {
            return null;
        }
        // Cosmetic capes may be posted even when they are outside the allowed-selling tag.
        if (CosmeticBanners.capeOfItem(stack) != null) {
            return null;
        }
        return "This item can not be sold on the auction house.";
    }

    /**
     * Whether {@code stack} can be posted now.
     */
    public static boolean sellable(ItemStack stack) {
        // Empty stacks are never sellable, even though whyNotSellable gives no reason for them.
        return !stack.isEmpty() && whyNotSellable(stack) == null;
    }

    /**
     * Why {@code stack} cannot be traded at all, or null when it can.
     */
    public static String reason(ItemStack stack) {
        // An empty stack has no reason, so blocked is false for it.
        if (stack.isEmpty()) {
            return null;
        }
        // The checks run in order and the first match supplies the message. An item that is both a
        // contract and quest-flagged reads as a contract.
        if (stack.getItem() instanceof ContractItem) {
            return "A contract is a commitment you take on yourself and cannot be traded.";
        }
        // A missing component reads as null, which counts as not flagged.
        if (Boolean.TRUE.equals(stack.get(ModDataComponents.QUEST_ITEM.get()))) {
            return stack.getHoverName().getString() + " is a quest item and cannot be traded.";
        }
        // Checked by component rather than listed, so every item flagged no-trade is covered.
        if (Boolean.TRUE.equals(stack.get(ModDataComponents.NO_TRADE.get()))) {
            return stack.getHoverName().getString() + " is earned, not bought, and cannot be traded.";
        }
        if (FactionBanners.factionOfItem(stack) != null) {
            return stack.getHoverName().getString() + " belongs to a faction and cannot be traded.";
        }
        if (stack.getItem() instanceof SpawnEggItem) {
            return stack.getHoverName().getString() + " is a spawn egg and cannot be traded here.";
        }
        if (stack.is(ModItemTags.AUCTION_GLOBAL_BLOCKED)) {
            return stack.getHoverName().getString() + " cannot be traded here.";
        }
        return null;
    }

    /**
     * Whether {@code stack} cannot be traded at all, that is, whether {@link #reason} gives a reason.
     */
    public static boolean blocked(ItemStack stack) {
        return reason(stack) != null;
    }
}
