package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.lobby.LobbySellLimits;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

/**
 * Counts each sale to a Market villager toward the player's daily {@link LobbySellLimits}, keyed
 * by the villager's job and the offer's position in its list. Only
 * {@linkplain LobbySellLimits#isSellOffer(MerchantOffer) sell offers} on a Market villager with a
 * recognised job count.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LobbySellLimitHandler {

    private LobbySellLimitHandler() {}

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        // Only sales by server-side players to plain Villagers inside the lobby dimension count.
        // Wandering traders and other dimensions are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getAbstractVillager() instanceof Villager villager)) return;
        if (!(villager.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;

        MerchantOffer offer = event.getMerchantOffer();
        if (!LobbySellLimits.isSellOffer(offer)) return;
        String job = LobbyVillagers.jobOf(villager);
        // An empty job means a job that isn't recognised, and such sales are not counted.
        if (job.isEmpty()) return;
        // The offer's slot in the villager's list identifies it in the limit key.
        int offerIndex = villager.getOffers().indexOf(offer);
        // indexOf gives -1 when the offer isn't in the villager's list, and then nothing is
        // counted. Because the key uses the index, reordering a villager's offers changes which
        // limit a sale counts toward.
        if (offerIndex < 0) return;

        PlayerHomeData home = ModAttachments.get(player);
        // The day comes from the level, so uses are counted per in-game day.
        home.addLobbySellUse(LobbySellLimits.day(level), LobbySellLimits.key(job, offerIndex));
    }
}
