// Stand-in for Minecraft's class OpenDoorGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends DoorInteractGoal {
    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        super(mob);
    }
}
