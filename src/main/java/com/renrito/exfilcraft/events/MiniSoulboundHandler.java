package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.MiniItem;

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
 * Enforces the soulbound rule for minis: a tossed mini is put back into the
 * player's inventory, and foreign minis cannot be picked up.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class MiniSoulboundHandler {
    private MiniSoulboundHandler() {
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().getItem();
        // Only minis are returned; any other tossed item drops as usual.
        if (!(stack.getItem() instanceof MiniItem)) {
            return;
        }
        Player player = event.getPlayer();
        // Put it back into the inventory; add() shrinks the stack by what fit.
        player.getInventory().add(stack);
        // Only cancel the toss when everything fit back; a remainder is still dropped.
        if (stack.isEmpty()) {
            // Cancelling keeps the item entity out of the world; its stack already went back into
            // the inventory.
            event.setCanceled(true);
            // The message and sync are server-only; for a client-side player the toss is just
            // cancelled.
            if (player instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("A mini can't be dropped. It belongs to you."), true);
                sp.containerMenu.broadcastChanges(); // sync the inventory change to the client
            }
        }
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        if (MiniItem.isForeign(event.getItemEntity().getItem(), event.getPlayer())) {
            // Only foreign minis are blocked; other items keep the default pickup decision.
            event.setCanPickup(TriState.FALSE);
        }
    }
}
