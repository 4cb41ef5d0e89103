package com.renrito.exfilcraft.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Value of {@link SaguaroCactusBlock#SHAPE}: a trunk piece, a straight arm along one axis, or an
 * elbow turning up from the named side. The serialized names are the saved property values.
 */
public enum SaguaroCactusShape implements StringRepresentable {
    UP_DOWN,
    NORTH_SOUTH,
    EAST_WEST,
    NORTH_UP,
    SOUTH_UP,
    EAST_UP,
    WEST_UP;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
