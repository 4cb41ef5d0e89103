// Stand-in for Minecraft's class BlockAttachedEntity: an entity attached to a block face.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    public BlockAttachedEntity(EntityType<? extends BlockAttachedEntity> type, Level level) {
        super(type, level);
    }

    protected BlockPos pos;

    protected BlockAttachedEntity(EntityType<? extends BlockAttachedEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    // Placed anywhere (loaded, or spawned on a client), it hangs on the block there and rebuilds its box.
    @Override
    public void setPos(double x, double y, double z) {
        pos = BlockPos.containing(x, y, z);
        setPosRaw(x, y, z);
        recalculateBoundingBox();
    }

    // The position alone, without moving what it hangs on.
    @Override
    public void setPosRaw(double x, double y, double z) {
        super.setPos(x, y, z);
    }

    // Aimed at by the crosshair, as a frame or painting is.
    @Override
    public boolean isPickable() {
        return true;
    }

    public boolean survives() {
        return true;
    }

    public void dropItem(ServerLevel level, Entity causedBy) {
    }

    // A hit takes it down (but one it is immune to): it is killed and drops what dropItem says for the hitter.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (!isRemoved()) {
            kill(level);
            dropItem(level, source.getEntity());
        }
        return true;
    }

    private int checkInterval;

    // Every 100 ticks on the server it checks its hold; one that no longer survives (its wall gone) breaks.
    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server && checkInterval++ == 100) {
            checkInterval = 0;
            if (!isRemoved() && !survives()) {
                discard();
                dropItem(server, null);
            }
        }
    }
}
