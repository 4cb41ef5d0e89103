package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client start: typed lines alone drive the mod's client jobs through the example host booted as a client. */
class ClientStartTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void typedLinesOpenTheShopAtTheTraderDeployShowTheClockOpenTheQuestLogAndTakeTheSummary() {
        leave();
        host().login("clientStart", true);
        // The trader's post follows the plot spawn: set here, under the player's eyes.
        host().run("/exfilcraft plot setspawn");
        deployFromTheTrader();
        // A raid without its layout yet answers "preparing" and warms up: the user tries again once it is ready.
        Ticking.until(() -> !RaidManager.isWarming("overworld"));
        if (!RaidManager.hasPendingDeploy(client().serverPlayer().getUUID())
                && ModDimensions.isHomeLevel(client().serverPlayer().level().dimension())) {
            deployFromTheTrader();
        }
        host().run("!key quest_log");
        client().tick();
        assertInstanceOf(QuestLogScreen.class, screen(), "opened during the countdown");
        Ticking.until(() -> ModDimensions.isRaidLevel(Minecraft.getInstance().level.dimension())
                && client().hud().stream().anyMatch(t -> t.matches("\\d+:\\d\\d")));
        assertEquals(ModDimensions.raidLevelKey("overworld"), Minecraft.getInstance().level.dimension(),
                "the client followed the player into the raid");
        assertNull(screen(), "arriving closes the screen");
        assertTrue(client().hud().stream().anyMatch(t -> t.matches("\\d+:\\d\\d")), "the raid clock: " + client().hud());

        host().run("!key quest_log");
        client().tick();
        assertInstanceOf(QuestLogScreen.class, screen(), "the quest log's key");
        host().run("!close");
        assertNull(screen());

        host().run("/exfilcraft extract");
        assertInstanceOf(RaidSummaryScreen.class, screen(), "the summary the server sends after extracting");
        assertTrue(host().run("!click Continue") == 1);
        assertNull(screen());
        assertTrue(ModDimensions.isHomeLevel(Minecraft.getInstance().level.dimension()), "home again");
    }

    // The typed lines that deploy into the overworld raid from the plot trader's shop; the trader wanders, and
    // reset to its post it stands where the player looks.
    private static void deployFromTheTrader() {
        host().run("/exfilcraft trader reset");
        host().run("!key key.use");
        client().tick();
        assertInstanceOf(PlotShopScreen.class, screen(), "talking to the plot trader opens the shop");
        assertEquals("Plot Trader", screen().getTitle().getString());
        assertTrue(host().run("!click Open") == 1, "the deploy page");
        assertTrue(host().run("!click Overworld") == 1, "the map's row");
        // A map closed for a reset reads "Closed"; the open shop asks for the map list each second.
        Ticking.until(() -> labels(screen()).contains("Deploy"));
        assertTrue(host().run("!click Deploy") == 1);
        assertTrue(host().run("!click Confirm") == 1);
        assertNull(screen(), "deploying closes the shop");
    }

    @Test
    void aMenuTheServerOpensShowsItsScreenAndClosingTheScreenClosesTheMenu() {
        join("clientMenu");
        ServerPlayer p = client().serverPlayer();
        PlayerHomeData data = ModAttachments.get(p);
        PlotVillagerEntity resident = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), (ServerLevel) p.level());
        PlotResidents.configureResident(resident, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        resident.setPos(p.getX(), p.getY(), p.getZ() + 1.5); // just ahead: a new player faces south
        p.level().addFreshEntity(resident);

        host().run("!key key.use");
        client().tick();
        assertInstanceOf(PlotVillagerActionScreen.class, screen(), "the resident's click menu");
        assertTrue(host().run("!click Inventory") == 1);
        assertInstanceOf(PlotVillagerEquipmentMenu.class, p.containerMenu, "the server opened the equipment menu");
        assertInstanceOf(PlotVillagerEquipmentScreen.class, screen(), "its registered screen on the client");
        host().run("!close");
        assertSame(p.inventoryMenu, p.containerMenu, "closing the screen closes the server's menu");
        resident.discard();
    }

    @Test
    void aPayloadThatFailsOnItsWayInIsReportedAsAHostFailureAndTheClientGoesOn() {
        join("clientBadPayload");
        int before = host().failures().size();
        receive(new RaidTerrainPayload(7, 2, new int[] {0xFF00FF00})); // two by two needs four cells
        assertEquals(before + 1, host().failures().size());
        assertEquals("payload to client exfilcraft:raid_terrain", host().failures().getLast().step());
        assertFalse(ClientRaidTerrainState.has(7), "nothing half-accepted");
        receive(new RaidTerrainPayload(8, 1, new int[] {0xFF00FF00}));
        assertTrue(ClientRaidTerrainState.has(8), "the next payload is taken");
    }
}
