/*
 * A GuiGraphicsExtractor that draws nothing and records instead. Every text overload appends its
 * plain string to texts, and every blit overload appends its texture to textures, both in call
 * order. of renders a screen into a new instance, and has searches the recorded strings for a
 * substring.
 */
package com.renrito.exfilcraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Graphics that keep every string drawn and every texture blitted, in order. */
final class DrawnText extends GuiGraphicsExtractor {
    /**
     * Strings in draw order, including empty ones. Component and FormattedCharSequence arguments
     * are flattened to plain text.
     */
    final List<String> texts = new ArrayList<>();
    final List<Identifier> textures = new ArrayList<>();

    /**
     * The size matches the screen's, so the layout inside extractRenderState is the same as on
     * screen.
     */
    DrawnText(int width, int height) {
        super(width, height);
    }

    /** Draws the screen's render state into fresh graphics and returns them. */
    static DrawnText of(net.minecraft.client.gui.screens.Screen screen) {
        DrawnText g = new DrawnText(screen.width, screen.height);
        // The mouse at (-1, -1) sits outside the screen, so the drawn text reflects no hover.
        screen.extractRenderState(g, -1, -1, 0f);
        return g;
    }

    boolean has(String text) {
        // Matches by substring, so has("Atlas") is true for "Atlas blank."; an exact match has to
        // check texts itself.
        return texts.stream().anyMatch(t -> t.contains(text));
    }

    /**
     * The String overloads skip null strings, so no null enters the list from them.
     */
    @Override public void text(Font f, String t, int x, int y, int c) { if (t != null) texts.add(t); }
    @Override public void text(Font f, String t, int x, int y, int c, boolean s) { if (t != null) texts.add(t); }
    @Override public void text(Font f, Component t, int x, int y, int c) { texts.add(t.getString()); }
    @Override public void text(Font f, Component t, int x, int y, int c, boolean s) { texts.add(t.getString()); }
    @Override public void text(Font f, FormattedCharSequence t, int x, int y, int c) { texts.add(t.plainText()); }
    @Override public void text(Font f, FormattedCharSequence t, int x, int y, int c, boolean s) { texts.add(t.plainText()); }
    @Override public void centeredText(Font f, String t, int x, int y, int c) { texts.add(t); }
    @Override public void centeredText(Font f, Component t, int x, int y, int c) { texts.add(t.getString()); }
    @Override public void centeredText(Font f, FormattedCharSequence t, int x, int y, int c) { texts.add(t.plainText()); }
    @Override public void textWithWordWrap(Font f, Component t, int x, int y, int w, int c) { texts.add(t.getString()); }

    /**
     * Each blit overload records only the texture; position, UV, size and tint are ignored.
     */
    @Override
    public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int tw, int th) {
        textures.add(tex);
    }

    @Override
    public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int tw, int th, int color) {
        textures.add(tex);
    }

    @Override
    public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int uw, int vh, int tw, int th) {
        textures.add(tex);
    }

    @Override
    public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int uw, int vh, int tw, int th, int color) {
        textures.add(tex);
    }

    @Override
    public void blit(Identifier tex, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        textures.add(tex);
    }
}
