package com.renrito.exfilcraft.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/**
 * Renders a banner item scaled to fill a small square, centered in it.
 */
public final class BannerPreview {
    private BannerPreview() {}

    /** Fraction of the destination square the item is allowed to fill. */
    private static final float FILL = 0.9F;
    private static final int ITEM_PX = 16;

    /** Renders {@code banner} as an item centered in the {@code x0,y0}-{@code x1,y1} square. */
    public static void render(GuiGraphicsExtractor g, ItemStack banner,
            int x0, int y0, int x1, int y1) {
        if (banner.isEmpty()) return;
        float cx = (x0 + x1) / 2.0F;
        float cy = (y0 + y1) / 2.0F;
        // The smaller side decides the scale. Example: a 20 px square gives 20 * 0.9 / 16 = 1.125.
        // A flat or inverted square gives s <= 0 and draws nothing.
        float s = Math.min(x1 - x0, y1 - y0) * FILL / ITEM_PX;
        if (s <= 0) return;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, cy);
        pose.scale(s, s);
        // Offset by half the 16 px item so it centers on the translated origin.
        g.fakeItem(banner, -ITEM_PX / 2, -ITEM_PX / 2);
        pose.popMatrix();
    }
}
