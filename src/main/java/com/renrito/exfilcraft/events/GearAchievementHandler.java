/*
 * Calls Achievements.grant for two gear advancements on the server-side player: one for a stack
 * whose used enchant slots exceed its cap and which carries a rolled or schematic trait, and one
 * for holding all three keys. Pickups and banking check only the stack involved, while closing a
 * container rescans every inventory slot. Each of these paths then checks the keys.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * The gear-side achievements, checked on pickups, banking and container
 * closes.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class GearAchievementHandler {

    private GearAchievementHandler() {
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Post event) {
        // Only server-side players are handled, so the client copy of the event returns at once.
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // The keyring is checked after the stack, since this pickup may complete the key set.
        checkStack(player, event.getOriginalStack());
        checkKeyring(player);
    }

    /** Called once a piece has been banked. */
    static void onBanked(ServerPlayer player, ItemStack stack) {
        checkStack(player, stack);
        checkKeyring(player);
    }

    /** Rescans the whole inventory when a container is closed. */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Every slot is rescanned because items taken from a container raise no pickup event.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            checkStack(player, player.getInventory().getItem(i));
        }
        checkKeyring(player);
    }

    private static void checkStack(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // A negative cap never qualifies. Example: a cap of 2 with 3 used slots passes the count
        // test but still needs a rolled or schematic trait.
        int cap = EnchantSlots.capOf(stack);
        if (cap < 0 || EnchantSlots.used(stack) <= cap
                || !(stack.has(ModDataComponents.ROLLED_TRAIT.get())
                || stack.has(ModDataComponents.SCHEMATIC_TRAIT.get()))) {
            return;
        }
        Achievements.grant(player, "arsenal/relic");
    }

    private static void checkKeyring(ServerPlayer player) {
        // All three keys must be held at once.
        if (KeyRing.playerHas(player, ModItems.NETHER_KEY.get())
                && KeyRing.playerHas(player, ModItems.END_KEY.get())
                && KeyRing.playerHas(player, ModItems.DEEP_DARK_KEY.get())) {
            Achievements.grant(player, "exfiltration/keyring");
        }
    }
}
