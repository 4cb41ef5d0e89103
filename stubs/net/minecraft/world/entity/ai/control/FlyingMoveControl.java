// Stand-in for Minecraft's class FlyingMoveControl: a flying mob's move control, up and down too.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        mob.setNoGravity(true); // the flyer holds itself up
    }

    // A flyer heads straight for the spot at its flying speed.
    @Override
    public void tick() {
        if (hasWanted()) moveToward(new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ()),
                mob.getAttributeValue(Attributes.FLYING_SPEED));
    }
}
