/*
 * Draws a filled square over one player inventory slot in container screens, when TwoHandedHandler
 * reports the player's offhand disabled and the slot's item is not exempt.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.events.TwoHandedHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class OffhandDimMixin {
    /**
     * Compared with Slot.getContainerSlot(), so the same inventory slot matches in any screen that
     * shows it.
     */
    private static final int OFFHAND_SLOT = 40;

    private static final int DIM = 0xB4101014;

    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void exfilcraft$dimDeadOffhand(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY,
            CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!(slot.container instanceof Inventory)) return;
        if (slot.getContainerSlot() != OFFHAND_SLOT) return;
        if (!TwoHandedHandler.offhandDisabled(mc.player)) return;
        if (TwoHandedHandler.isExempt(slot.getItem())) return;
        // Covers the 16 by 16 area from the slot's corner, on top of the slot contents because
        // this runs at TAIL.
        graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, DIM);
    }
}
