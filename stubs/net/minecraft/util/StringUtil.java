// Stand-in for Minecraft's class StringUtil: text helpers.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static String formatTickDuration(int ticks, float ticksPerSecond) {
        int seconds = (int) Math.floor(ticks / ticksPerSecond);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static String truncateStringIfNecessary(String s, int max, boolean ellipsis) {
        if (s.length() <= max) return s;
        return ellipsis && max > 3 ? s.substring(0, max - 3) + "..." : s.substring(0, max);
    }

    public static String stripColor(String s) {
        return s.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
