// Stand-in for Minecraft's class MoveBackToVillageGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveBackToVillageGoal extends RandomStrollGoal {
    public MoveBackToVillageGoal(PathfinderMob mob, double speedModifier, boolean checkNoActionTime) {
        super(mob, speedModifier, 10, checkNoActionTime);
    }
}
