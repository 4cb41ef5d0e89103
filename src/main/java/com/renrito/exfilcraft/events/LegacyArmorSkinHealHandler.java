/*
 * Runs ArmorSkins.healLegacySkin over the stacks a player holds, at three moments. At login it
 * walks the main inventory, every equipment slot and the safe-pocket list. It counts the stacks
 * for which the call returns true and logs that count with the player's profile name, but only
 * when the count is above zero. Each equipment change and item pickup afterwards sends its single
 * stack through the same call and ignores the result, so stacks that arrive after login are
 * repaired too.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Un-hides armor the old skin system left invisible.
 *
 * <p>This repairs items on login (inventory, equipment and safe pocket) and on
 * equip/pickup, through {@link ArmorSkins#healLegacySkin}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LegacyArmorSkinHealHandler {
    private LegacyArmorSkinHealHandler() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        int healed = 0;
        // The main inventory first, then every equipment slot, then the safe pocket.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (ArmorSkins.healLegacySkin(stack)) healed++;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (ArmorSkins.healLegacySkin(player.getItemBySlot(slot))) healed++;
        }
        SafePocketData pocket = ModAttachments.getPocket(player);
        for (int i = 0; i < pocket.items.size(); i++) {
            if (ArmorSkins.healLegacySkin(pocket.items.get(i))) healed++;
        }
        if (healed > 0) {
            ExfilCraft.LOGGER.info("Restored {} armor piece(s) left invisible by the old skin system for {}",
                    healed, player.getGameProfile().name());
        }
    }

    @SubscribeEvent
    public static void onEquip(LivingEquipmentChangeEvent event) {
        ArmorSkins.healLegacySkin(event.getTo());
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        // Pre runs before the item is collected, so the repair is made on the world item's stack
        // as it is picked up.
        ArmorSkins.healLegacySkin(event.getItemEntity().getItem());
    }
}
