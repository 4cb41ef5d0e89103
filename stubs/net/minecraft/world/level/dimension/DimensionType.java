// Stand-in for Minecraft's class DimensionType: a dimension's fixed properties (height, light, ceiling ...).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
        double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY, int height, int logicalHeight,
        float ambientLight) {
    public static final float[] MOON_BRIGHTNESS_PER_PHASE = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    public static final DimensionType DEFAULT_OVERWORLD =
            new DimensionType(true, false, false, true, 1.0, true, false, -64, 384, 384, 0.0F);

    public int maxY() {
        return minY + height - 1;
    }
}
