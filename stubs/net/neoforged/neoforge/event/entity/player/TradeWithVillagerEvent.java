// Stand-in for NeoForge's class TradeWithVillagerEvent: a player completes a trade.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

public class TradeWithVillagerEvent extends PlayerEvent {
    private final MerchantOffer merchantOffer;
    private final AbstractVillager abstractVillager;

    public TradeWithVillagerEvent(Player player, MerchantOffer merchantOffer, AbstractVillager abstractVillager) {
        super(player);
        this.merchantOffer = merchantOffer;
        this.abstractVillager = abstractVillager;
    }

    public MerchantOffer getMerchantOffer() {
        return merchantOffer;
    }

    public AbstractVillager getAbstractVillager() {
        return abstractVillager;
    }
}
