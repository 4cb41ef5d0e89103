package com.renrito.exfilcraft.extraction;

import net.minecraft.util.StringRepresentable;

/**
 * State of an extraction activator block: {@link #OFF}, {@link #ARMING}, {@link #ACTIVE},
 * {@link #DISARMING} or {@link #CLOSED}.
 */
public enum ActivationState implements StringRepresentable {
    OFF("off"),
    ARMING("arming"),
    ACTIVE("active"),
    DISARMING("disarming"),
    CLOSED("closed");

    private final String name;

    ActivationState(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Cached once, because values() returns a fresh array copy on every call.
     */
    private static final ActivationState[] VALUES = values();

    /** State for the given ordinal, or {@link #OFF} when it is out of range. */
    public static ActivationState byOrdinal(int i) {
        // Negative or too large ordinals fall back to OFF rather than throwing.
        if (i < 0 || i >= VALUES.length) return OFF;
        return VALUES[i];
    }
}
