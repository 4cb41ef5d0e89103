package com.renrito.exfilcraft.client;

/**
 * The resident panel's status line: the last message shown to the player,
 * and whether it was an error.
 */
public final class ClientResidentNotice {

    private ClientResidentNotice() {}

    private static volatile String message = "";
    private static volatile boolean error = false;

    public static void set(String text, boolean isError) {
        // Null is stored as an empty string, so message() never returns null.
        message = text == null ? "" : text;
        error = isError;
    }

    public static void clear() {
        // Leaves the error flag as it was; the next set overwrites it.
        message = "";
    }

    public static String message() {
        return message;
    }

    /** ARGB: red for errors, light grey otherwise. */
    public static int color() {
        return error ? 0xFFFF6060 : 0xFFE0E0E0;
    }
}
