// Stand-in for Minecraft's class LightCoordsUtil: packed block/sky light for rendering (always full bright here).
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightCoordsUtil() {
    }

    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
