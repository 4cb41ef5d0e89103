// Stand-in for Minecraft's class FallingBlockEntity: a falling block.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private BlockState blockState;
    public boolean dropItem = true;

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
    }

    // On the server it falls by gravity (0.04 a tick, slowed by the air's drag) onto the first block below that stops
    // motion, and lands there as its block: set in place where the spot can be replaced, else dropped as its item
    // (when it drops one). Below the level's bottom it is gone.
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isRemoved() || blockState == null) return;
        Vec3 v = getDeltaMovement().add(0.0, -0.04, 0.0);
        double next = getY() + v.y;
        double floor = floorBelow();
        if (next <= floor) {
            BlockPos on = BlockPos.containing(getX(), floor, getZ());
            discard();
            if (level.getBlockState(on).canBeReplaced()) level.setBlock(on, blockState, 3);
            else if (dropItem) spawnAtLocation(level, blockState.getBlock());
            return;
        }
        if (next < level.getMinY()) {
            discard();
            return;
        }
        setPos(getX() + v.x, next, getZ() + v.z);
        setDeltaMovement(v.scale(0.98));
    }
}
