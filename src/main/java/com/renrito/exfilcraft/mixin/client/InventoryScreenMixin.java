package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.PocketSlotFrames;
import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.InventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the safe pocket frames and the cape-slot frame
 * ({@link PocketSlotFrames#capeSlot}) in the survival inventory.
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends AbstractContainerScreen<InventoryMenu> {

    /**
     * Column shared by the pocket frames and the cape slot.
     */
    private static final int CAPE_SLOT_X = 77;

    /**
     * Row of the cape slot.
     */
    private static final int CAPE_SLOT_Y = 8;

    private InventoryScreenMixin() {
        super(null, null, null); // satisfy the mixin constructor-resolution check; never invoked
    }

    /**
     * Runs after the vanilla background is drawn, so the frames sit on top of it.
     */
    @Inject(method = "extractBackground", at = @At("TAIL"))
    private void exfilcraft$safePocketFrame(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick,
                                            CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        // Only unlocked pocket slots get a frame.
        SafePocketData sp = player.getData(ModAttachments.SAFE_POCKET.get());
        int unlocked = sp.unlockedCount();
        // Frame y offsets, one per pocket slot in unlock order.
        int[] ys = { 44, 26 };
        for (int i = 0; i < unlocked && i < ys.length; i++) {
            // A pocket index past the end of the item list is drawn as not empty.
            boolean empty = i < sp.items.size() && sp.items.get(i).isEmpty();
            PocketSlotFrames.safePocket(g, leftPos + CAPE_SLOT_X, topPos + ys[i], empty);
        }

        CapeSlotData attachment = player.getData(ModAttachments.CAPE_SLOT.get());
        // The cape frame uses the same column at y 8, one 18 px row above the upper pocket at 26.
        PocketSlotFrames.capeSlot(g, font, menu, mouseX, mouseY,
                leftPos + CAPE_SLOT_X, topPos + CAPE_SLOT_Y, attachment.cape.isEmpty());
    }
}
