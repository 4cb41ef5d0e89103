/*
 * Runs RolledTrait.healLegacyId over each stack a player holds so that saved items point at the
 * current trait condition ids. At login it walks the main inventory, every equipment slot and the
 * safe-pocket list. It counts the stacks for which the call returns true and logs that count with
 * the profile name, but only when the count is above zero. Later equipment changes and pickups
 * send their single stack through the same call and ignore its result.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Repoints saved items at renamed trait conditions.
 *
 * <p>This runs on login (inventory, equipment and safe pocket) and on
 * equip/pickup, through {@link RolledTrait#healLegacyId}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LegacyTraitIdHealHandler {
    private LegacyTraitIdHealHandler() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        int healed = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (RolledTrait.healLegacyId(stack)) healed++;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (RolledTrait.healLegacyId(player.getItemBySlot(slot))) healed++;
        }
        SafePocketData pocket = ModAttachments.getPocket(player);
        // The safe pocket is an attachment kept apart from the player's inventory, so it needs its
        // own pass.
        for (int i = 0; i < pocket.items.size(); i++) {
            if (RolledTrait.healLegacyId(pocket.items.get(i))) healed++;
        }
        if (healed > 0) {
            ExfilCraft.LOGGER.info("Repointed {} item(s) at a renamed trait condition for {}",
                    healed, player.getGameProfile().name());
        }
    }

    @SubscribeEvent
    public static void onEquip(LivingEquipmentChangeEvent event) {
        // Only the stack now in the slot is checked; the stack that left the slot is not.
        RolledTrait.healLegacyId(event.getTo());
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        RolledTrait.healLegacyId(event.getItemEntity().getItem());
    }
}
