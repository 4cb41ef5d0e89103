// Stand-in for Minecraft's class FlyingMoveControl: a flying mob's move control (no movement runs).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class FlyingMoveControl extends MoveControl {
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        mob.setNoGravity(true); // the flyer holds itself up
    }
}
