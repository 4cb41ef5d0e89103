// Stand-in for Minecraft's class PathfinderMob: a mob that walks to targets (no pathfinding runs).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public float getWalkTargetValue(BlockPos pos) {
        return getWalkTargetValue(pos, level());
    }

    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        return 0.0F;
    }

    public boolean isPathFinding() {
        return navigation != null && !navigation.isDone();
    }

    /**
     * Always false in this stub, unlike Minecraft, where it reports whether the mob is currently
     * panicking.
     */
    public boolean isPanicking() {
        return false;
    }
}
