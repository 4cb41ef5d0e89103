// Stand-in for Minecraft's class WanderingTrader: the vanilla wandering trader.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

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

    // Used by a player while nobody else trades with it, the trader opens its trades to them (one with no offers
    // takes the click and opens nothing).
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isTrading() || isBaby()) return super.mobInteract(player, hand);
        if (!level().isClientSide() && !getOffers().isEmpty()) openTradingScreen(player, getDisplayName(), 1);
        return InteractionResult.SUCCESS;
    }
}
