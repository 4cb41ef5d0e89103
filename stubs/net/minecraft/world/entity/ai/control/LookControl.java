// Stand-in for Minecraft's class LookControl: where a mob wants to look (no turning runs).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl implements Control {
    protected final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Every setLookAt call is ignored and isLookingAtTarget stays false; Minecraft records the
     * target and turns the head toward it each tick.
     */
    public void setLookAt(Vec3 pos) {
    }

    public void setLookAt(Entity entity) {
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
    }

    public void setLookAt(double x, double y, double z) {
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
    }

    public boolean isLookingAtTarget() {
        return false;
    }

    public void tick() {
    }
}
