// Stand-in for Minecraft's class EndCrystal: the vanilla end crystal.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    private BlockPos beamTarget;
    private boolean showBottom = true;

    public EndCrystal(Level level, double x, double y, double z) {
        this(EntityTypes.END_CRYSTAL, level);
        setPos(x, y, z);
    }

    public BlockPos getBeamTarget() {
        return beamTarget;
    }

    public void setBeamTarget(BlockPos target) {
        this.beamTarget = target;
    }

    public boolean showsBottom() {
        return showBottom;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    // A crystal takes hits.
    @Override
    public boolean isPickable() {
        return true;
    }

    // A hit breaks the crystal; its blast is left out.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved()) return false;
        remove(RemovalReason.KILLED);
        return true;
    }
}
