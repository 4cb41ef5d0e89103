/*
 * Reads each brush tier's tick rate from config and reports its speed gain over a rate of 10.
 */
package com.renrito.exfilcraft.archeology.util;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.text.DecimalFormat;

public enum BetterBrushTiers {
    IRON, DIAMOND;

    public int getBrushTickRate() {
        int speed = switch (this) {
            case IRON -> ExfilCraftConfig.IRON_BRUSH_TICK_RATE.get();
            case DIAMOND -> ExfilCraftConfig.DIAMOND_BRUSH_TICK_RATE.get();
        };

        // A rate of 0 or below becomes 1, so the division in getSpeedFactor never divides by zero.
        return Math.max(1, speed);
    }

    /** Speed gain over a tick rate of 10, as a whole percentage. */
    public String getSpeedFactor() {
        DecimalFormat df = new DecimalFormat("###");
        // For a rate of 5, (10/5 − 1) × 100 gives "100"; a rate of 20 gives "-50".
        return df.format((10.0f / getBrushTickRate() - 1.0f) * 100.0f);
    }
}
