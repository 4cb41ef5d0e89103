/*
 * Item form of a Contract: each instance holds one fixed Contract and builds its tooltip from that
 * contract and the stack's recorded owner. On the server, use() checks three things in order: that
 * the player is in a raid dimension, that no contract is already active, and that
 * Contract.consumeAndApply finds an item to take. Only then is a contract signed and a status
 * message sent. The contract signed is whichever contract item consumeAndApply reaches first (main
 * inventory, then the Safe Pocket), so it can differ from the stack in hand.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item form of a {@link Contract}. Using it inside a raid signs a contract if
 * none is active; outside a raid it only tells the player that contracts are
 * signed on deployment. The tooltip shows the owner and the contract's
 * drawback and bonus.
 */
public class ContractItem extends Item {

    private final Contract contract;

    public ContractItem(Properties properties, Contract contract) {
        super(properties);
        this.contract = contract;
    }

    public Contract contract() {
        return contract;
    }

    @Override
    public boolean canFitInsideContainerItems() {
        // Contracts cannot be put into bundles or other container items.
        return false;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server signs. A client-side call falls through to the final SUCCESS without
        // touching any state.
        if (!level.isClientSide() && level instanceof ServerLevel sl
                && player instanceof ServerPlayer sp) {
            // Outside a raid nothing is consumed.
            if (!ModDimensions.isRaidLevel(sl.dimension())) {
                sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "A contract is signed when you deploy. Carry it into a raid."), true);
                // FAIL here leaves the stack and the player's effects unchanged.
                return InteractionResult.FAIL;
            }
            // Only one contract may be active at a time.
            Contract worn = Contract.active(sp);
            // This check is repeated inside consumeAndApply, but doing it here lets the player be
            // told which contract is already active.
            if (worn != null) {
                sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "You are already under " + worn.displayName() + "."), true);
                return InteractionResult.FAIL;
            }
            // Sign: consume one contract item and apply its marker.
            Contract signed = Contract.consumeAndApply(sp);
            // Null means no contract item was found in the inventory or the Safe Pocket, so no
            // message is sent.
            if (signed == null) return InteractionResult.FAIL;
            sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    signed.displayName() + " signed. It lasts until you extract or die."), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId())
                .withStyle(net.minecraft.ChatFormatting.GOLD);
    }

    @Override
    public void appendHoverText(ItemStack stack,
            Item.TooltipContext context,
            net.minecraft.world.item.component.TooltipDisplay display,
            java.util.function.Consumer<net.minecraft.network.chat.Component> adder,
            net.minecraft.world.item.TooltipFlag flag) {
        // ownerName returns an empty string for an unbound stack, which hides the "Bound to" line.
        String owner = Contract.ownerName(stack);
        if (!owner.isEmpty()) {
            adder.accept(net.minecraft.network.chat.Component
                    .literal("Bound to " + owner)
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
        }
        // One percentage serves both the drawback and the bonus, because damageMultiplier and
        // gainMultiplier are both 1 + 0.5 × tier. For tier 2, pct is 100, so the tooltip reads
        // +100% damage and +100% gain, matching the ×2 multipliers.
        int pct = contract.bonusPercent();
        adder.accept(net.minecraft.network.chat.Component
                .literal("Mobs deal +" + pct + "% damage to you")
                .withStyle(net.minecraft.ChatFormatting.RED));
        if (contract.isFaction()) {
            adder.accept(net.minecraft.network.chat.Component
                    .literal("+" + pct + "% faction points from raid actions")
                    .withStyle(net.minecraft.ChatFormatting.GREEN));
        } else {
            adder.accept(net.minecraft.network.chat.Component
                    .literal("Mobs drop +" + pct + "% experience")
                    .withStyle(net.minecraft.ChatFormatting.GREEN));
        }
        adder.accept(net.minecraft.network.chat.Component
                .literal("Mutually exclusive. Consumed on deployment. Active until extraction or death.")
                .withStyle(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC));
    }
}
