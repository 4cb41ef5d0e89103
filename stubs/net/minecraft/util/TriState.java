// Stand-in for Minecraft's enum TriState: true, false or default.
package net.minecraft.util;

public enum TriState {
    TRUE,
    FALSE,
    DEFAULT;

    public boolean isTrue() {
        return this == TRUE;
    }

    public boolean isFalse() {
        return this == FALSE;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    public boolean toBoolean(boolean fallback) {
        return this == DEFAULT ? fallback : this == TRUE;
    }

    public static TriState from(boolean b) {
        return b ? TRUE : FALSE;
    }
}
