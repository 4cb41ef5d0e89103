/*
 * A Button whose stock sprites are multiplied by a red tint, switching to a paler red when the
 * button is hovered or focused, with the usual label drawn on top. Instances can be made only
 * through of, because the constructor is private.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * A destructive-confirm button: the vanilla button sprites tinted
 * red, lighter red on hover or focus.
 */
public final class DangerButton extends Button {

    /**
     * These are the enabled, disabled and highlighted sprites; SPRITES.get chooses among them from
     * active and the hover state.
     */
    private static final WidgetSprites SPRITES = new WidgetSprites(
            Identifier.withDefaultNamespace("widget/button"),
            Identifier.withDefaultNamespace("widget/button_disabled"),
            Identifier.withDefaultNamespace("widget/button_highlighted"));


    private static final int TINT = 0xFF6060;        // red


    private static final int HOVER_TINT = 0xFF9090;  // lighter on hover

    private DangerButton(Builder builder) {
        super(builder);
    }

    /** Builder-product factory, sized/positioned by the caller. */
    public static Button of(Builder builder) {
        return new DangerButton(builder);
    }

    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        boolean lit = isHoveredOrFocused();
        // ARGB.color folds the widget's alpha into the RGB tint, so fading still applies to the
        // red sprite.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(this.active, lit),
                this.getX(), this.getY(), this.getWidth(), this.getHeight(),
                ARGB.color(this.alpha, lit ? HOVER_TINT : TINT));
        // The label is drawn after the sprite, so it sits on top of the tint.
        this.extractDefaultLabel(g.textRendererForWidget(this,
                GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }
}
