package com.renrito.exfilcraft.lobby;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.RescueStatusData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.stream.StreamSupport;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A captured Market trader: rescue brings it back, its rescuer gets a one-time reward and a time-limited discount. */
class MissingMerchantTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    @Test
    void rescuedTraderReturnsRewardsItsRescuerOnceAndDiscountsForOneCycle() {
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) {
            lobby = new ServerLevel(server, ModDimensions.lobbyLevelKey());
            server.addLevel(lobby);
        }
        RescueStatusData rs = RescueStatusData.get(server);
        // A merchant a roll captured before goes back to its stall first, so later tests still find it.
        if (rs.merchantCaptured()) {
            LobbyVillagers.spawn(lobby, new net.minecraft.core.BlockPos(rs.merchantX(), rs.merchantY(), rs.merchantZ()),
                    rs.merchantJob(), rs.merchantYaw());
        }
        rs.clearMerchantEvent();
        try {
            ServerPlayer hero = host.login("rescueHero", false), other = host.login("rescueOther", false);
            MissingMerchant.onRescued(server, hero);
            assertFalse(rs.merchantRescued(), "nobody was captured");
            rs.setMerchantCaptured("weaponsmith", 5, 70, 5, 0f);
            MissingMerchant.onRescued(server, hero);
            assertTrue(rs.merchantRescued());
            assertTrue(said(hero).contains("made it back to The Market. Talk to them for your reward."), said(hero));
            Villager npc = StreamSupport.stream(lobby.getAllEntities().spliterator(), false)
                    .filter(Villager.class::isInstance).map(Villager.class::cast)
                    .filter(v -> v.getPersistentData().getBooleanOr("exfilcraft:rescued_merchant", false))
                    .findFirst().orElseThrow();
            assertEquals("weaponsmith", LobbyVillagers.jobOf(npc));
            assertFalse(npc.getOffers().isEmpty(), "stocked from lobby_trades");

            MissingMerchant.grantRewardIfFirstTalk(other, npc);
            assertEquals(0, other.getInventory().countItem(Items.EMERALD));
            int levels = hero.experienceLevel;
            MissingMerchant.grantRewardIfFirstTalk(hero, npc);
            int emeralds = hero.getInventory().countItem(Items.EMERALD);
            assertTrue(emeralds >= 8 && emeralds <= 16, "8-16 emeralds, got " + emeralds);
            assertEquals(levels + 4, hero.experienceLevel);
            MissingMerchant.grantRewardIfFirstTalk(hero, npc);
            assertEquals(emeralds, hero.getInventory().countItem(Items.EMERALD), "only once");

            assertEquals(MissingMerchant.RESCUE_DISCOUNT, MissingMerchant.rescueDiscountFor(hero, npc));
            assertEquals(0.0, MissingMerchant.rescueDiscountFor(other, npc));
            ServerLevel ow = server.overworld();
            long cycle = com.renrito.exfilcraft.raid.RaidMapRegistry.get("overworld").orElseThrow().durationTicks();
            ow.setGameTime(rs.merchantDiscountArrival() + cycle - 1);
            assertEquals(MissingMerchant.RESCUE_DISCOUNT, MissingMerchant.rescueDiscountFor(hero, npc));
            ow.setGameTime(rs.merchantDiscountArrival() + cycle);
            assertEquals(0.0, MissingMerchant.rescueDiscountFor(hero, npc), "the cycle has lapsed");
        } finally {
            rs.clearMerchantEvent();
        }
    }
}
