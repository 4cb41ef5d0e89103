package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.enchant.EnchantBenchMenu;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModMenus;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** MerchantDoor's routing of Market merchants, the Defector and the Chest Collector (plot trader and officer: network/ShopDoorTest). */
class MerchantDoorTest {
    private final Host host = Host.shared();

    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private ServerLevel lobby() {
        return host.server().getLevel(ModDimensions.lobbyLevelKey());
    }

    @Test
    void aMarketMerchantOpensAPrivateTradeScreenInTheMarketOnly() {
        ServerPlayer p = host.login("doorMarket", false);
        p.teleportTo(lobby(), 1200.5, 70, 1200.5, Set.of(), 0f, 0f, false);
        Villager v = new Villager(EntityTypes.VILLAGER, lobby());
        v.snapTo(1201.5, 70, 1200.5, 0f, 0f);
        v.getPersistentData().putString(LobbyVillagers.JOB_TAG, "farmer");
        v.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.BREAD, 3), 99, 0, 0f));
        assertTrue(lobby().addFreshEntity(v));
        try {
            assertTrue(MerchantDoor.open(p, v, "market_merchant:farmer"));
            MerchantMenu menu = assertInstanceOf(MerchantMenu.class, p.containerMenu);
            assertEquals(1, menu.getOffers().size());
            assertNotSame(v.getOffers().get(0), menu.getOffers().get(0), "a private copy");
            assertSame(p, LobbyTalk.talkingPlayer(host.server(), lobby(), v), "held facing the player");

            p.closeContainer();
            p.teleportTo(host.server().overworld(), 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
            assertFalse(MerchantDoor.open(p, v, "market_merchant:farmer"));
            assertFalse(p.containerMenu instanceof MerchantMenu);
            assertFalse(MerchantDoor.open(p, v, "nobody"));
        } finally {
            v.discard();
        }
    }

    @Test
    void aBenchMerchantsClickOpensTheBenchOnItsScopeOnBothSides() {
        ServerPlayer p = host.login("doorBench", false);
        p.teleportTo(lobby(), 1210.5, 70, 1200.5, Set.of(), 0f, 0f, false);
        Villager v = new Villager(EntityTypes.VILLAGER, lobby());
        v.snapTo(1211.5, 70, 1200.5, 0f, 0f);
        v.setVillagerData(v.getVillagerData().withProfession(v.registryAccess(), VillagerProfession.TOOLSMITH));
        assertTrue(lobby().addFreshEntity(v));
        try {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, v));
            // The toolsmith offers a quest, so the talk opens its dialog; the dialog's shop button hands on to the bench.
            com.renrito.exfilcraft.network.Net.send(p, new com.renrito.exfilcraft.network.NpcDialogActionPayload(
                    "market_merchant:toolsmith", v.getId(), 2, ""));
            assertEquals(BenchScope.TOOL, assertInstanceOf(EnchantBenchMenu.class, p.containerMenu).scope());
            var screen = p.getOpenedScreens().getLast();
            assertSame(ModMenus.ENCHANT_BENCH.get(), screen.type());
            var client = assertInstanceOf(EnchantBenchMenu.class, screen.clientMenu(p.getInventory(), p.registryAccess()));
            assertEquals(BenchScope.TOOL, client.scope(), "the client reads the scope the server wrote");
        } finally {
            p.closeContainer();
            v.discard();
        }
    }

    @Test
    void theDefectorAndChestCollectorTalkButKeepTheirWaresLocked() {
        ServerPlayer p = host.login("doorLocked", false);
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("nether"));
        p.teleportTo(raid, 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        try {
            assertTrue(MerchantDoor.open(p, new Pillager(EntityTypes.PILLAGER, raid), "npc:defector"));
            assertTrue(said(p).contains("Defector: bring me the horns first"), said(p));
            WanderingTrader collector = new WanderingTrader(EntityTypes.WANDERING_TRADER, raid);
            assertTrue(MerchantDoor.open(p, collector, "chest_collector"));
            assertTrue(said(p).contains("Chest Collector: bring me what I asked for"), said(p));
            assertFalse(p.containerMenu instanceof MerchantMenu);
            assertFalse(MerchantDoor.open(p, new Villager(EntityTypes.VILLAGER, raid), "chest_collector"));
        } finally {
            p.teleportTo(host.server().overworld(), 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        }
    }
}
