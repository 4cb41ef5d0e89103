package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.Contract;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * Bonds contracts to their owner: a tossed contract goes back into your
 * inventory, and other players can't pick yours up.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ContractBindingHandler {

    private ContractBindingHandler() {}

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().getItem();
        if (Contract.forItem(stack.getItem()) == null) return;
        // Try to put the tossed contract straight back into the inventory.
        Player player = event.getPlayer();
        // add() shrinks the stack by however much fits, so the emptiness check below shows whether
        // it all went back.
        player.getInventory().add(stack);
        // If only part fits, the toss goes ahead for the remainder.
        if (!stack.isEmpty()) {
            // Inventory couldn't take all of it back; let the rest drop.
            return;
        }
        // Fully returned: cancel the toss so no item entity spawns.
        event.setCanceled(true);
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("A contract can't be dropped \u2014 it is bound to you."), true);
            // Resyncs the client, which has already removed the contract from its view of the
            // inventory.
            sp.containerMenu.broadcastChanges();
        }
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        // Someone else's contract can't be picked up.
        if (Contract.isForeign(event.getItemEntity().getItem(), event.getPlayer())) {
            // Only this player is refused; the item stays in the world for others to try.
            event.setCanPickup(TriState.FALSE);
        }
    }
}
