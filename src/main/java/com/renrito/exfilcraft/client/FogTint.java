package com.renrito.exfilcraft.client;

import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Shared tint math for environment-fog effects. Pulls the scene toward a color, but without
 * lifting details already darker than the tint — a fogged-in night stays dark.
 */
public final class FogTint {

    private FogTint() {}

    private static float luma(float r, float g, float b) {
        // Rec. 709 luma weights sum to 1, so white is 1.0 and black is 0.0.
        return 0.2126F * r + 0.7152F * g + 0.0722F * b;
    }

    /** Blends the current fog color toward {@code tintRgb} (0xRRGGBB) by {@code amount} (0..1). */
    public static void pullToward(ViewportEvent.ComputeFogColor event, int tintRgb, float amount) {
        // Zero or negative amount leaves the fog color untouched.
        if (amount <= 0.0F) {
            return;
        }
        float tr = ARGB.redFloat(tintRgb);
        float tg = ARGB.greenFloat(tintRgb);
        float tb = ARGB.blueFloat(tintRgb);

        // never lift details darker than the tint: scale the tint down toward black instead
        float tintLuma = luma(tr, tg, tb);
        float fogLuma = luma(event.getRed(), event.getGreen(), event.getBlue());
        // The tintLuma > 0 guard avoids dividing by zero for a black tint. Example: fog luma 0.2,
        // tint luma 0.8 gives scale 0.25, so the tint is dimmed to the fog's brightness.
        if (tintLuma > 0.0F && fogLuma < tintLuma) {
            float scale = fogLuma / tintLuma;
            tr *= scale;
            tg *= scale;
            tb *= scale;
        }

        // An amount of 1 replaces the fog with the possibly dimmed tint; 0.5 lands halfway.
        event.setRed(Mth.lerp(amount, event.getRed(), tr));
        event.setGreen(Mth.lerp(amount, event.getGreen(), tg));
        event.setBlue(Mth.lerp(amount, event.getBlue(), tb));
    }
}
