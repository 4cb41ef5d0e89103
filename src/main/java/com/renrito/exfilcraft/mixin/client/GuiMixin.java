package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.PortalOverlay;
import com.renrito.exfilcraft.events.TwoHandedHandler;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class GuiMixin {
    /**
     * Skips the vanilla portal overlay whenever the camera eye is inside an extraction portal.
     */
    @Inject(method = "extractPortalOverlay", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$suppressPurpleForExtractionPortal(GuiGraphicsExtractor g, float a, CallbackInfo ci) {
        if (PortalOverlay.eyeInExtractionPortal(Minecraft.getInstance())) ci.cancel();
    }

    /**
     * Dim the offhand widget while the offhand is disabled, so the slot reads
     * as disabled. Purely visual.
     */
    @Inject(method = "extractItemHotbar",
            at = @At("TAIL"))
    private void exfilcraft$dimDeadOffhand(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker,
                                            CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Tint only when all three hold: the off hand is disabled, it holds an item, and that item
        // is not exempt.
        if (!TwoHandedHandler.offhandDisabled(player)) return;
        if (player.getOffhandItem().isEmpty()) return; // nothing to gray out
        if (TwoHandedHandler.isExempt(player.getOffhandItem())) return; // exempt — draws normally

        int centreX = graphics.guiWidth() / 2;
        // The slot is 16 px tall and sits 3 px above the bottom; with guiHeight 240, slotY is 221.
        int slotY   = graphics.guiHeight() - 16 - 3;
        // Mirror the hotbar: the offhand sits on the opposite side to the main hand.
        int slotX = player.getMainArm().getOpposite() == HumanoidArm.LEFT
                ? centreX - 91 - 26   // left of the hotbar
                : centreX + 91 + 10;  // right of the hotbar

        // Alpha 0xB4 is 180 of 255, about 71% opaque. Drawn at TAIL so it lies over the 16x16 slot
        // already drawn.
        graphics.fill(slotX, slotY, slotX + 16, slotY + 16, 0xB4101014); // translucent dark tint
    }

}
