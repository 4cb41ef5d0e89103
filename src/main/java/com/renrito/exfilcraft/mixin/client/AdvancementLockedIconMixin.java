/*
 * Dims the item icon of advancement widgets whose advancement is not done, by drawing a
 * translucent black square over it after vanilla has drawn the widget. Both the normal and the
 * hover draw paths feed one helper, which reads the shadowed display, progress and position fields
 * of the widget.
 */
package com.renrito.exfilcraft.mixin.client;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AdvancementWidget.class)
public abstract class AdvancementLockedIconMixin {

    // translucent black drawn over the icon of an advancement not yet done
    private static final int EXFILCRAFT$LOCKED_TINT = 0xB3000000;

    @Shadow @Final
    private DisplayInfo display;

    @Shadow
    private @Nullable AdvancementProgress progress;

    @Shadow @Final
    private int x;

    @Shadow @Final
    private int y;

    /**
     * Runs at the end of the normal draw, so the tint lands on top of the icon.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void exfilcraft$dimLockedIcon(GuiGraphicsExtractor graphics, int xo, int yo, CallbackInfo ci) {
        exfilcraft$dim(graphics, xo, yo);
    }

    @Inject(method = "extractHover", at = @At("TAIL"))
    private void exfilcraft$dimLockedHoverIcon(GuiGraphicsExtractor graphics, int xo, int yo, float fade, int screenxo, int screenyo, CallbackInfo ci) {
        exfilcraft$dim(graphics, xo, yo);
    }

    private void exfilcraft$dim(GuiGraphicsExtractor graphics, int xo, int yo) {
        // A widget with no progress yet counts as not done, so it is dimmed; hidden advancements
        // are left untouched.
        boolean done = progress != null && progress.isDone();
        if (done || display.isHidden()) {
            return;
        }
        // cover the 16x16 item icon at (x + 8, y + 5) within the widget
        int iconX = xo + x + 8;
        int iconY = yo + y + 5;
        graphics.fill(iconX, iconY, iconX + 16, iconY + 16, EXFILCRAFT$LOCKED_TINT);
    }
}
