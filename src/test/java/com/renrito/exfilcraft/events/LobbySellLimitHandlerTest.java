package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.lobby.LobbySellLimits;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

/** Sells to a Market villager count per day under "job#offerIndex"; buys and other levels do not. */
class LobbySellLimitHandlerTest {
    private final Host host = Host.shared();

    private static Villager vendor(ServerLevel level, MerchantOffer... offers) {
        Villager v = new Villager(EntityTypes.VILLAGER, level);
        v.getPersistentData().putString(LobbyVillagers.JOB_TAG, "farmer");
        for (MerchantOffer o : offers) v.getOffers().add(o);
        return v;
    }

    /** The player trades with the villager itself: picks the row, pays from the inventory and takes the result. */
    private static void trade(ServerPlayer p, Villager merchant, int row) {
        MerchantOffer offer = merchant.getOffers().get(row);
        p.getInventory().add(offer.getCostA());
        merchant.openTradingScreen(p, merchant.getDisplayName(), 1);
        p.connection.handleSelectTrade(new ServerboundSelectTradePacket(row));
        p.containerMenu.clicked(2, 0, ClickType.QUICK_MOVE, p);
        p.closeContainer();
    }

    @Test
    void sellsAreCountedPerJobAndRowInTheMarketOnly() {
        ServerPlayer p = host.login("lobbySeller", false);
        ServerLevel lobby = host.server().getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) {
            lobby = new ServerLevel(host.server(), ModDimensions.lobbyLevelKey());
            host.server().addLevel(lobby);
        }
        MerchantOffer buy = new MerchantOffer(new ItemCost(Items.EMERALD, 2), new ItemStack(Items.BREAD), 16, 1, 0.05f);
        MerchantOffer sell = new MerchantOffer(new ItemCost(Items.WHEAT, 20), new ItemStack(Items.EMERALD), 16, 1, 0.05f);
        Villager market = vendor(lobby, buy, sell);
        trade(p, market, 1);
        trade(p, market, 1);
        trade(p, market, 0);
        trade(p, vendor(host.server().overworld(), buy, sell), 1);
        PlayerHomeData home = ModAttachments.get(p);
        long day = LobbySellLimits.day(lobby);
        assertEquals(2, home.lobbySellUsed(day, "farmer#1"));
        assertEquals(0, home.lobbySellUsed(day, "farmer#0"));
        assertEquals(0, home.lobbySellUsed(day + 1, "farmer#1"), "a new day starts from zero");
    }
}
