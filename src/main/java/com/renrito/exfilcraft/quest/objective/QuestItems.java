package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Shared inventory access for the item-aware objectives. */
public final class QuestItems {

    private QuestItems() {}

    /** Worn and off-hand slots, scanned first and in this order. */
    private static final EquipmentSlot[] WORN = {
            EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Every carried item — non-empty worn/held slots, the quest pocket,
     *  then the main inventory. The stacks are the live ones, so shrinking
     *  a returned stack removes the item from the player. */
    public static java.util.List<ItemStack> carried(ServerPlayer player) {
        // A new list is built on each call, but the stacks in it are the player's live ones.
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        for (EquipmentSlot slot : WORN) {
            ItemStack worn = player.getItemBySlot(slot);
            // Empty worn slots are left out. Main inventory stacks are added as
            // getNonEquipmentItems returns them.
            if (!worn.isEmpty()) out.add(worn);
        }
        // Order is worn, then pocket, then main inventory, so consumers that shrink stacks in list
        // order take from worn slots first.
        out.addAll(ModAttachments.getPocket(player).items);
        out.addAll(player.getInventory().getNonEquipmentItems());
        return out;
    }
}
