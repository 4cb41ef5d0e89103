// Stand-in for Minecraft's class TradeWithPlayerGoal: a goal type (no AI runs).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.npc.villager.AbstractVillager;

public class TradeWithPlayerGoal extends Goal {
    protected final AbstractVillager mob;

    public TradeWithPlayerGoal(AbstractVillager mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
