// Stand-in for Minecraft's class Vex: the vanilla vex.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        setNoGravity(true); // a flyer holds itself up
    }

    private Mob owner;
    private BlockPos boundOrigin;

    public Mob getOwner() {
        return owner;
    }

    public void setOwner(Mob owner) {
        this.owner = owner;
    }

    public BlockPos getBoundOrigin() {
        return boundOrigin;
    }

    public void setBoundOrigin(BlockPos pos) {
        this.boundOrigin = pos;
    }

    private boolean charging;

    public boolean isCharging() {
        return charging;
    }

    public void setIsCharging(boolean charging) {
        this.charging = charging;
    }

    public void setLimitedLife(int ticks) {
    }
}
