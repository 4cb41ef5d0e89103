// Stand-in for Minecraft's interface LevelHeightAccessor: the vertical extent of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }

    default int getMinSectionY() {
        return getMinY() >> 4;
    }

    default int getMaxSectionY() {
        return getMaxY() >> 4;
    }

    default int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(y >> 4);
    }

    default int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSectionY();
    }

    default int getSectionYFromSectionIndex(int index) {
        return index + getMinSectionY();
    }

    default boolean isInsideBuildHeight(int y) {
        return y >= getMinY() && y <= getMaxY();
    }

    default boolean isInsideBuildHeight(BlockPos pos) {
        return isInsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return !isInsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return !isInsideBuildHeight(y);
    }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public int getMinY() {
                return minY;
            }
        };
    }
}
