/*
 * Provides a toggle button that draws one of four checkbox sprites beside a label in a color the
 * caller chooses. The selected flag changes only through a press, which flips it and hands the new
 * value to the callback. Drawing reads the flag and the focus state each frame, and narration
 * reads the flag to announce what the next press would do.
 */
package com.renrito.exfilcraft.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A checkbox that reuses the vanilla {@code widget/checkbox} sprites, drawn with a custom text
 * color. Picks the selected/empty and focused variants the same way the vanilla checkbox does.
 */
public final class FlatCheckbox extends AbstractButton {

    private static final Identifier SELECTED_FOCUSED =
            Identifier.withDefaultNamespace("widget/checkbox_selected_highlighted");
    private static final Identifier SELECTED =
            Identifier.withDefaultNamespace("widget/checkbox_selected");
    private static final Identifier FOCUSED =
            Identifier.withDefaultNamespace("widget/checkbox_highlighted");
    private static final Identifier EMPTY =
            Identifier.withDefaultNamespace("widget/checkbox");

    public static final int BOX = 17;
    private static final int GAP = 4;

    private final int color;
    private final Consumer<Boolean> onChange;
    private boolean selected;

    public FlatCheckbox(int x, int y, Component label, int color, boolean initial, Consumer<Boolean> onChange) {
        // The width covers the box, a 4-pixel gap and the label's rendered width, so the label
        // area is part of the button's hit area too. The height is just the box.
        super(x, y, BOX + 4 + Minecraft.getInstance().font.width(label), BOX, label);
        this.color = color;
        this.selected = initial;
        this.onChange = onChange;
    }

    public boolean selected() {
        return selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // The flag flips before the callback runs, so the callback receives the state after the
        // press.
        this.selected = !selected;
        onChange.accept(selected);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        Identifier sprite;
        if (selected) {
            sprite = isFocused() ? SELECTED_FOCUSED : SELECTED;
        } else {
            sprite = isFocused() ? FOCUSED : EMPTY;
        }
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), BOX, BOX);

        Font font = Minecraft.getInstance().font;
        // The label starts GAP pixels right of the box and sits (17 - 8) / 2 = 4 pixels down. The
        // final false turns off the text shadow.
        g.text(font, getMessage().getString(), getX() + BOX + GAP, getY() + (BOX - 8) / 2, color, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.add(NarratedElementType.TITLE, this.createNarrationMessage());
        // When the box is checked, the usage hint says a press will uncheck it; otherwise it says
        // a press will check it.
        narrationElementOutput.add(NarratedElementType.USAGE, Component.translatable(
            this.selected ? "narration.checkbox.usage.focused.uncheck" : "narration.checkbox.usage.focused.check"
        ));
    }
}
