// Stand-in for Minecraft's class MoveControl: moves a mob toward where it is wanted, at its pace (no turning runs).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.wanted = true;
    }

    // Wanted until the mob gets there (or a wall holds it).
    public boolean hasWanted() {
        return wanted;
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

    // A walker heads level toward the spot at its movement speed (its gravity takes the height).
    public void tick() {
        if (wanted) moveToward(new Vec3(wantedX - mob.getX(), 0.0, wantedZ - mob.getZ()),
                mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
    }

    // One step along the way at the pace times the speed asked; the wish ends there, or where a wall holds the mob.
    protected void moveToward(Vec3 way, double pace) {
        double step = pace * speedModifier, distance = way.length();
        Vec3 from = mob.position();
        mob.move(MoverType.SELF, distance <= step ? way : way.scale(step / distance));
        wanted = distance > step && mob.position().distanceToSqr(from) > 1.0E-7;
    }
}
