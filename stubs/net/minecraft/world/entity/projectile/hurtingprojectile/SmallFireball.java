// Stand-in for Minecraft's class SmallFireball: the vanilla small fireball, setting alight what it hits.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityTypes.SMALL_FIREBALL, owner, movement, level);
    }

    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        super(EntityTypes.SMALL_FIREBALL, x, y, z, movement, level);
    }

    /** Burns what it hits for five seconds and hurts it by five. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!(level() instanceof ServerLevel level)) return;
        result.getEntity().igniteForSeconds(5.0F);
        result.getEntity().hurtServer(level, damageSources().fireball(this, getOwner()), 5.0F);
    }

    /** Lights a fire against the solid face it hits, where there is room (and a mob that shot it may grief). */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        BlockPos front = result.getBlockPos().relative(result.getDirection());
        if (level() instanceof ServerLevel level && level.getBlockState(result.getBlockPos()).blocksMotion()
                && level.getBlockState(front).isAir()
                && (!(getOwner() instanceof Mob mob) || EventHooks.canEntityGrief(level, mob))) {
            level.setBlockAndUpdate(front, BaseFireBlock.getState(level, front));
        }
    }
}
