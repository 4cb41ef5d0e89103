// Stand-in for Minecraft's class VerticalAnchor: a Y level given absolutely or relative to the world's bottom or top.
package net.minecraft.world.level.levelgen;

public interface VerticalAnchor {
    VerticalAnchor BOTTOM = aboveBottom(0);
    VerticalAnchor TOP = belowTop(0);

    /**
     * Takes minY and height as plain ints, while Minecraft's resolveY reads them from a
     * WorldGenerationContext.
     */
    int resolveY(int minY, int height);

    static VerticalAnchor absolute(int y) {
        return new Absolute(y);
    }

    static VerticalAnchor aboveBottom(int offset) {
        return new AboveBottom(offset);
    }

    static VerticalAnchor belowTop(int offset) {
        return new BelowTop(offset);
    }

    static VerticalAnchor bottom() {
        return BOTTOM;
    }

    static VerticalAnchor top() {
        return TOP;
    }

    record Absolute(int y) implements VerticalAnchor {
        @Override
        public int resolveY(int minY, int height) {
            return y;
        }
    }

    record AboveBottom(int offset) implements VerticalAnchor {
        @Override
        public int resolveY(int minY, int height) {
            return minY + offset;
        }
    }

    record BelowTop(int offset) implements VerticalAnchor {
        @Override
        public int resolveY(int minY, int height) {
            return minY + height - 1 - offset;
        }
    }
}
