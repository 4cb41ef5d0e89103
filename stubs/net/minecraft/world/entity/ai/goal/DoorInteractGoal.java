// Stand-in for Minecraft's class DoorInteractGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class DoorInteractGoal extends Goal {
    protected Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;
    protected boolean hasDoor;

    public DoorInteractGoal(Mob mob) {
        this.mob = mob;
    }

    protected boolean isOpen() {
        return false;
    }

    protected void setOpen(boolean open) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
