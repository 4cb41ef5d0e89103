// Stand-in for Minecraft's class HangingEntity: an entity hanging on a wall.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends BlockAttachedEntity {
    public HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        super(type, level, pos);
    }

    /**
     * Only stores it; Minecraft also sets rotation and recomputes the bounding box.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }
}
