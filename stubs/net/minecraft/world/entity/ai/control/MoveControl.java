// Stand-in for Minecraft's class MoveControl: where a mob wants to move (no movement runs).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
    }

    /**
     * Stays false even after setWantedPosition; in Minecraft that call makes it true until the
     * move is done.
     */
    public boolean hasWanted() {
        return false;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    public void strafe(float forward, float right) {
    }

    public void tick() {
    }
}
