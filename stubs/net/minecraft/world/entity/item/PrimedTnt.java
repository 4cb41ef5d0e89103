// Stand-in for Minecraft's class PrimedTnt: primed TNT.
package net.minecraft.world.entity.item;

import com.renrito.exfilcraft.mixin.PrimedTntAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PrimedTnt extends Entity
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements PrimedTntAccessor {
    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    private LivingEntity owner;
    private int fuse = 80;

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityTypes.TNT, level);
        setPos(x, y, z);
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public BlockState getBlockState() {
        return null;
    }

    public void setBlockState(BlockState state) {
    }

    private float explosionPower = 4.0F;

    // On the server the fuse burns down a tick at a time; at its end the TNT is gone in a blast of its power.
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof net.minecraft.server.level.ServerLevel) || isRemoved() || --fuse > 0) return;
        discard();
        level().explode(this, getX(), getY(0.0625), getZ(), explosionPower, Level.ExplosionInteraction.TNT);
    }

    @Override
    public void exfilcraft$setExplosionPower(float power) {
        this.explosionPower = power;
    }
}
