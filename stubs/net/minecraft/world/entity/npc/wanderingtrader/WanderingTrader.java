// Stand-in for Minecraft's class WanderingTrader: the vanilla wandering trader.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;

/**
 * Shows the trade progress bar through the parent; Minecraft's wandering trader hides it.
 */
public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    private int despawnDelay;

    public int getDespawnDelay() {
        return despawnDelay;
    }

    public void setDespawnDelay(int delay) {
        this.despawnDelay = delay;
    }

    public void setWanderTarget(BlockPos pos) {
    }
}
