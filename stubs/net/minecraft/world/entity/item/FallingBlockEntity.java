// Stand-in for Minecraft's class FallingBlockEntity: a falling block.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private BlockState blockState;
    public boolean dropItem = true;

    /**
     * Leaves the block in place; Minecraft's version also replaces it before spawning the entity.
     */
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
}
