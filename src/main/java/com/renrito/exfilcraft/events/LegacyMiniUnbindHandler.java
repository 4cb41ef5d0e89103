/*
 * Runs MiniItem.unbind over the main inventory and the safe-pocket list at login. It counts the
 * stacks for which the call returns true and logs that count with the player's profile name, but
 * only when the count is above zero. No equipment slots are swept here. Minis picked up later go
 * through the same call on pickup, and its result is ignored there.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.item.MiniItem;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Unbinds minis left owner-stamped by the old soulbound rules.
 *
 * <p>This clears the stamp on login (inventory and safe pocket) and on pickup,
 * through {@link MiniItem#unbind}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LegacyMiniUnbindHandler {
    private LegacyMiniUnbindHandler() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        int cleared = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (MiniItem.unbind(stack)) cleared++;
        }
        SafePocketData pocket = ModAttachments.getPocket(player);
        for (int i = 0; i < pocket.items.size(); i++) {
            if (MiniItem.unbind(pocket.items.get(i))) cleared++;
        }
        if (cleared > 0) {
            ExfilCraft.LOGGER.info("Unbound {} mini(s) left owner-stamped by the old soulbound rules for {}",
                    cleared, player.getGameProfile().name());
        }
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        // Runs on the ground item's stack before it is collected, so a stamped mini is cleared on
        // its way into the inventory.
        MiniItem.unbind(event.getItemEntity().getItem());
    }
}
