// Stand-in for Minecraft's class DimensionPadding: how far a jigsaw structure keeps from the world's floor and ceiling.
package net.minecraft.world.level.levelgen.structure.pools;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);

    public DimensionPadding(int padding) {
        this(padding, padding);
    }

    public boolean hasEqualTopAndBottom() {
        return top == bottom;
    }
}
