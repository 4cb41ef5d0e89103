/*
 * Checks LeatherStealth.factor, the detection multiplier a player gets from leather in the four
 * armour slots. It steps from bare, to one worn piece, to a held piece, to the full set, to a
 * mixed set. A helper also reads the written-book component from a stack.
 */
package com.renrito.exfilcraft.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Written books handed out by the mod, and the leather-armour stealth passive. */
class BooksAndStealthTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Asserts the stack is a written book before reading its WRITTEN_BOOK_CONTENT component, so a
     * wrong item fails at this check.
     */
    static WrittenBookContent content(ItemStack book) {
        assertTrue(book.is(Items.WRITTEN_BOOK));
        return book.get(DataComponents.WRITTEN_BOOK_CONTENT);
    }

    @Test
    void eachWornLeatherPieceCutsDetectionAndHeldLeatherDoesNot(TestInfo info) {
        ServerPlayer player = host.login(info.getTestMethod().get().getName(), false);
        // The inventory and all four armour slots are emptied so the baseline factor is exactly
        // 1.0.
        player.getInventory().clearContent();
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
        assertEquals(1.0, LeatherStealth.factor(player), 1e-9);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        assertEquals(0.92, LeatherStealth.factor(player), 1e-9);
        // Leather held in the main hand is not worn, so the factor stays at the one-boot value of
        // 0.92.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.LEATHER_CHESTPLATE));
        assertEquals(0.92, LeatherStealth.factor(player), 1e-9);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
        assertEquals(1.0 - LeatherStealth.FULL_SET, LeatherStealth.factor(player), 1e-9);
        assertEquals(0.25, LeatherStealth.FULL_SET, 1e-9);
        // Swapping the helmet for iron leaves three leather pieces and a factor of 0.79. That sits
        // between one piece at 0.92 and the full set at 0.75.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        assertEquals(0.79, LeatherStealth.factor(player), 1e-9);
        assertTrue(LeatherStealth.appliesTo(player));
        assertFalse(LeatherStealth.appliesTo(EntityTypes.COW.create(player.level(), EntitySpawnReason.COMMAND)));
    }
}
