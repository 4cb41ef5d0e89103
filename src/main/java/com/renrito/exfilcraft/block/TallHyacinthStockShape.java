package com.renrito.exfilcraft.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Value of {@link TallHyacinthStockBlock#SHAPE}. The BASE_ values sit on the ground; TIP is the
 * top cell, FRUSTUM the cell under a tip and MIDDLE any cell lower down. The serialized names are
 * the saved property values.
 */
public enum TallHyacinthStockShape implements StringRepresentable {
    BASE,
    BASE_FRUSTUM,
    BASE_TIP,
    FRUSTUM,
    MIDDLE,
    TIP;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
