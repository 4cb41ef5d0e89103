// Stand-in for Minecraft's class QuartPos: conversions between block and 4-block (biome) coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int b) {
        return b >> 2;
    }

    public static int toBlock(int q) {
        return q << 2;
    }

    public static int quartLocal(int q) {
        return q & 3;
    }

    public static int fromSection(int s) {
        return s << 2;
    }

    public static int toSection(int q) {
        return q >> 2;
    }
}
