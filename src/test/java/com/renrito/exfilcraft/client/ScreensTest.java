package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.network.AbandonQuestPayload;
import com.renrito.exfilcraft.network.ClosePlotShopPayload;
import com.renrito.exfilcraft.network.EvictPlotVillagerPayload;
import com.renrito.exfilcraft.network.NpcDialogActionPayload;
import com.renrito.exfilcraft.network.OpenNpcDialogPayload;
import com.renrito.exfilcraft.network.OpenNpcDialogPayload.Row;
import com.renrito.exfilcraft.network.OpenPlotVillagerEquipmentPayload;
import com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload;
import com.renrito.exfilcraft.network.OpenResidentMenuPayload;
import com.renrito.exfilcraft.network.OpenResidentQuestPayload;
import com.renrito.exfilcraft.network.QuestLogPayload;
import com.renrito.exfilcraft.network.RequestQuestLogPayload;
import com.renrito.exfilcraft.network.ToggleQuestPinPayload;
import com.renrito.exfilcraft.villager.ResidentRequests;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Quest log, inventory button, NPC dialog and resident menu: what their buttons send and where they lead. */
class ScreensTest {

    @org.junit.jupiter.api.AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static OpenNpcDialogPayload dialog(String npcId, boolean shop, String autoOpen, Row... rows) {
        return new OpenNpcDialogPayload(npcId, "Smith", "Hello there", 42, shop, "", List.of(rows), autoOpen);
    }

    private static Row offer(String questId) {
        return new Row(0, "Fetch " + questId, questId, true, "Bring me things", List.of("10 iron"), List.of("5 emeralds"),
                false, false);
    }

    // ---- NPC dialog ----

    @Test
    void npcDialogOpensOnPayloadAndAcceptSendsKindZeroForQuest() {
        join("npcDialogAccept");
        receive(dialog("smith", false, "", offer("q_accept")));
        Screen s = assertInstanceOf(NpcDialogScreen.class, screen());
        assertTrue(click(s, "Fetch q_accept"));
        assertTrue(click(s, "Accept Quest"));
        assertEquals(List.of(new NpcDialogActionPayload("smith", 42, 0, "q_accept")), sent(NpcDialogActionPayload.class));
    }

    @Test
    void npcDialogShopHandOffSkipsCloseNoticeButLeaveSendsIt() {
        join("npcDialogShop");
        receive(dialog("smith", true, ""));
        assertTrue(click(screen(), "Continue to shop"));
        assertEquals(List.of(new NpcDialogActionPayload("smith", 42, 2, "")), sent(NpcDialogActionPayload.class));
        assertTrue(sent(ClosePlotShopPayload.class).isEmpty());
        assertNull(screen());
        receive(dialog("smith", true, ""));
        click(screen(), "Leave");
        assertEquals(1, sent(ClosePlotShopPayload.class).size());
        assertNull(screen());
    }

    @Test
    void npcDialogTurnInOnlyActiveWhenReadyOrHandable() {
        join("npcDialogTurnIn");
        Row notReady = new Row(1, "Deliver", "q_turn", true, "", List.of(), List.of(), false, false);
        receive(dialog("smith", false, "q_turn", notReady));
        assertFalse(click(screen(), "Turn In Items"));
        Row ready = new Row(1, "Deliver", "q_turn", true, "", List.of(), List.of(), true, false);
        receive(dialog("smith", false, "q_turn", ready));
        assertTrue(click(screen(), "Turn In"));
        assertEquals(List.of(new NpcDialogActionPayload("smith", 42, 1, "q_turn")), sent(NpcDialogActionPayload.class));
    }

    @Test
    void npcDialogDisabledShopRowOpensNoDetailAndAutoOpenNeedsReadableRow() {
        join("npcDialogDisabled");
        Row closedShop = Row.simple(2, "Closed stall", "stall", false);
        receive(dialog("smith", false, "stall", closedShop));
        Screen s = screen();
        assertFalse(labels(s).contains("< Back"), "an unreadable auto-open row starts in the list");
        assertFalse(click(s, "Closed stall"));
        assertFalse(labels(s).contains("< Back"));
    }

    @Test
    void residentRequestBackReopensResidentMenuAndRejectSendsKindFour() {
        join("npcDialogResident");
        String actor = ResidentRequests.ACTOR_PREFIX + java.util.UUID.randomUUID();
        receive(dialog(actor, false, "req_1", offer("req_1")));
        Screen s = screen();
        click(s, "Reject Request");
        click(s, "< Back");
        assertEquals(List.of(new NpcDialogActionPayload(actor, 42, 4, "req_1")), sent(NpcDialogActionPayload.class));
        assertEquals(List.of(new OpenResidentMenuPayload(42)), sent(OpenResidentMenuPayload.class));
    }

    // ---- resident click menu ----

    @Test
    void residentMenuEvictNeedsTwoClicksThenEvictsAndCloses() {
        join("residentEvict");
        receive(new OpenPlotVillagerMenuPayload(77, false, ""));
        Screen s = assertInstanceOf(PlotVillagerActionScreen.class, screen());
        click(s, "Evict");
        assertTrue(sent(EvictPlotVillagerPayload.class).isEmpty());
        assertEquals("screen.exfilcraft.plot_villager.evict.confirm", label(button(s, "evict")));
        click(s, "evict");
        assertEquals(List.of(new EvictPlotVillagerPayload(77)), sent(EvictPlotVillagerPayload.class));
        assertEquals(1, sent(ClosePlotShopPayload.class).size());
        assertNull(screen());
    }

    @Test
    void residentMenuArmedEvictLapsesAfterThreeSeconds() {
        join("residentEvictLapse");
        receive(new OpenPlotVillagerMenuPayload(78, false, ""));
        Screen s = screen();
        click(s, "Evict");
        for (int i = 0; i < 60; i++) s.tick();
        assertEquals("screen.exfilcraft.plot_villager.evict", label(button(s, "evict")));
        click(s, "evict");
        assertTrue(sent(EvictPlotVillagerPayload.class).isEmpty());
    }

    @Test
    void residentMenuQuestAndInventoryHandOffWithoutCloseNotice() {
        join("residentHandOff");
        receive(new OpenPlotVillagerMenuPayload(79, true, "Bring wool"));
        click(screen(), "Bring wool");
        receive(new OpenPlotVillagerMenuPayload(79, false, ""));
        assertFalse(labels(screen()).contains("Bring wool"));
        click(screen(), "Inventory");
        assertEquals(List.of(new OpenResidentQuestPayload(79)), sent(OpenResidentQuestPayload.class));
        assertEquals(List.of(new OpenPlotVillagerEquipmentPayload(79)), sent(OpenPlotVillagerEquipmentPayload.class));
        assertTrue(sent(ClosePlotShopPayload.class).isEmpty());
        receive(new OpenPlotVillagerMenuPayload(79, false, ""));
        click(screen(), "Leave");
        assertEquals(1, sent(ClosePlotShopPayload.class).size());
    }

    // A resident beside the local player on the server; the client level gets its copy by the same id.
    private static com.renrito.exfilcraft.entity.PlotVillagerEntity loadResident() {
        var p = client().serverPlayer();
        var resident = new com.renrito.exfilcraft.entity.PlotVillagerEntity(
                com.renrito.exfilcraft.registry.ModEntities.PLOT_VILLAGER.get(), p.level());
        resident.setPos(p.getX() + 2, p.getY(), p.getZ());
        p.level().addFreshEntity(resident);
        return resident;
    }

    @Test
    void aResidentUsedOnItsPlotIsAddedToTheSquadAndItsEquipmentScreenShowsItsStats() {
        var p = operator("residentSquadOwn");
        var data = com.renrito.exfilcraft.registry.ModAttachments.get(p);
        var resident = new com.renrito.exfilcraft.entity.PlotVillagerEntity(
                com.renrito.exfilcraft.registry.ModEntities.PLOT_VILLAGER.get(), p.level());
        com.renrito.exfilcraft.dimension.PlotResidents.configureResident(resident, data.plotOriginX(0),
                data.plotOriginZ(0), data.plotSizeAt(0));
        resident.setPos(p.getX(), p.getY(), p.getZ() + 2);
        resident.setNoAi(true); // it stays where the crosshair is aimed
        assertTrue(p.level().addFreshEntity(resident));
        standLookingAt(p.blockPosition(), resident.getEyePosition());
        key("key.use");
        assertTrue(click(screen(), "Add to Squad"));
        assertTrue(resident.isEnlisted(), "enlisted on the server");
        screen().tick();
        assertTrue(labels(screen()).contains("exfilcraft.gui.resident.remove_from_squad"), labels(screen()).toString());
        assertTrue(click(screen(), "Inventory"));
        String health = (int) Math.ceil(resident.getHealth()) + "/" + (int) Math.ceil(resident.getMaxHealth());
        assertTrue(DrawnText.of(screen()).texts.stream().anyMatch(t -> t.endsWith(" " + health)),
                health + " in " + DrawnText.of(screen()).texts);
        resident.discard();
    }

    @Test
    void residentSquadToggleBlockedInRaidAndOnOthersPlot() {
        join("residentSquadRaid", RAID);
        var inRaid = loadResident();
        receive(new OpenPlotVillagerMenuPayload(inRaid.getId(), false, ""));
        assertFalse(click(screen(), "Add to Squad"));
        inRaid.discard();
        var owner = host().login("residentSquadHost", false);
        join("residentSquadOther", com.renrito.exfilcraft.registry.ModDimensions.homeLevelKey(owner.getUUID()));
        var onTheirPlot = loadResident();
        receive(new OpenPlotVillagerMenuPayload(onTheirPlot.getId(), false, ""));
        assertFalse(click(screen(), "Add to Squad"));
        onTheirPlot.discard();
        host().logout(owner);
        assertTrue(sent(com.renrito.exfilcraft.network.ToggleResidentSquadPayload.class).isEmpty());
    }

    // ---- raid map, plot shop, auction house ----

    @Test
    void raidMapTicksAskExploredOnceAndRefreshEverySecondWithMissingTerrain() {
        join("raidMapTicks", RAID);
        RaidMapScreen.OPEN_INTENT = true;
        receive(ClientPayloadHandlersTest.snapshot(424242));
        Screen map = screen();
        for (int i = 0; i < 40; i++) map.tick();
        assertEquals(1, sent(com.renrito.exfilcraft.network.RequestExploredPayload.class).size());
        assertEquals(2, sent(com.renrito.exfilcraft.network.RequestMapDataPayload.class).size());
        assertEquals(2, sent(com.renrito.exfilcraft.network.RequestTerrainPayload.class).size());
        receive(ClientPayloadHandlersTest.snapshot(0));
        sent().clear();
        for (int i = 0; i < 20; i++) map.tick();
        assertTrue(sent(com.renrito.exfilcraft.network.RequestTerrainPayload.class).isEmpty(), "key 0: no atlas");
        press("key.exfilcraft.map");
        assertNull(screen());
        assertFalse(RaidMapScreen.OPEN_INTENT);
    }

    @Test
    void plotShopRequestsDataOnOpenAndSendsCloseNotice() {
        join("plotShopOpenClose");
        receive(new com.renrito.exfilcraft.network.OpenPlotShopPayload(false));
        assertEquals(1, sent(com.renrito.exfilcraft.network.RequestPlotShopDataPayload.class).size());
        assertTrue(host().run("!close") == 1);
        assertNull(screen());
        assertEquals(1, sent(ClosePlotShopPayload.class).size());
    }

    @Test
    void auctionTabsRequestTheirPageAndCloseSendsNotice() {
        join("auctionTabs");
        receive(new com.renrito.exfilcraft.network.OpenAuctionPayload());
        Screen auction = screen();
        click(auction, "Claims");
        click(auction, "Offers");
        assertEquals(List.of(0, 3, 2), sent(com.renrito.exfilcraft.network.RequestAuctionDataPayload.class).stream()
                .map(com.renrito.exfilcraft.network.RequestAuctionDataPayload::tab).toList());
        click(auction, "Browse");
        assertFalse(click(auction, "Sell an Item"), "no listing before the auction data arrived");
        click(auction, "Close");
        assertNull(screen());
        assertFalse(sent(ClosePlotShopPayload.class).isEmpty());
    }

    // ---- quest log ----

    private static QuestLogPayload.Entry quest(String id, boolean pinned) {
        return new QuestLogPayload.Entry(id, "Quest " + id, List.of(new QuestLogPayload.Line("iron", 1, 10)), pinned,
                "", "", -1, false);
    }

    /** Clicks the first card's eye (eye=true) or abandon button, laid out as the quest log draws them. */
    private static void clickCard(Screen s, boolean eye) {
        int winW = Math.min(s.width - 40, 460);
        int winH = Math.min(s.height - 40, 340);
        int insetX = (s.width - winW) / 2 + 10;
        int insetY = (s.height - winH) / 2 + 30;
        int cardX = insetX + 12;
        int cardW = winW - 20 - 24;
        int ex = cardX + cardW - 12 - 22;
        int ey = insetY + 12 + 12 - 2;
        click(s, (eye ? ex : ex - 4 - 18) + 2, ey + 2);
    }

    @Test
    void questLogEyeTogglesPinOptimisticallyUntilServerAgrees() {
        join("questLogPin");
        ClientBountyState.bountyItemId = "";
        receive(new QuestLogPayload(List.of(quest("q_pin", false))));
        Minecraft.getInstance().setScreen(new QuestLogScreen());
        clickCard(screen(), true);
        assertEquals(List.of(new ToggleQuestPinPayload("q_pin")), sent(ToggleQuestPinPayload.class));
        assertTrue(ClientQuestLogState.isPinned("q_pin"));
        receive(new QuestLogPayload(List.of(quest("q_pin", false))));
        assertTrue(ClientQuestLogState.isPinned("q_pin"), "a stale reply does not undo the toggle");
        receive(new QuestLogPayload(List.of(quest("q_pin", true))));
        receive(new QuestLogPayload(List.of(quest("q_pin", false))));
        assertFalse(ClientQuestLogState.isPinned("q_pin"), "once agreed, the server's word counts again");
    }

    @Test
    void questLogAbandonNeedsSecondClickWithinFiveSeconds() {
        join("questLogAbandon");
        ClientBountyState.bountyItemId = "";
        receive(new QuestLogPayload(List.of(quest("q_abandon", false))));
        Minecraft.getInstance().setScreen(new QuestLogScreen());
        Screen s = screen();
        clickCard(s, false);
        for (int i = 0; i < 101; i++) s.tick();
        clickCard(s, false);
        assertTrue(sent(AbandonQuestPayload.class).isEmpty(), "an expired arm is a fresh first click");
        clickCard(s, false);
        assertEquals(List.of(new AbandonQuestPayload("q_abandon")), sent(AbandonQuestPayload.class));
    }

    @Test
    void questLogClosesOnItsKeyOrInventoryKeyAndRaidSummaryOnContinue() {
        join("questLogKeysClose");
        press("quest_log");
        client().tick();
        assertInstanceOf(QuestLogScreen.class, screen());
        press("quest_log");
        assertNull(screen(), "its own key closes it");
        press("quest_log");
        client().tick();
        press("key.inventory");
        assertNull(screen(), "so does the inventory key");
        receive(new com.renrito.exfilcraft.network.RaidSummaryPayload(false, "", 120, 5, 0.25f, 0, true, List.of(),
                List.of(), List.of(), List.of(), List.of(), false));
        click(assertInstanceOf(RaidSummaryScreen.class, screen()), "Continue");
        assertNull(screen());
    }

    @Test
    void questLogRerequestsEveryTwentyTicksWhileOpen() {
        join("questLogRefresh");
        Minecraft.getInstance().setScreen(new QuestLogScreen());
        for (int i = 0; i < 19; i++) screen().tick();
        assertTrue(sent(RequestQuestLogPayload.class).isEmpty());
        screen().tick();
        assertEquals(1, sent(RequestQuestLogPayload.class).size());
    }

    @Test
    void inventoryQuestButtonRequestsLogAndOpensLogWithBack() {
        join("inventoryQuestButton");
        press("key.inventory");
        client().tick();
        Screen inv = assertInstanceOf(InventoryScreen.class, screen());
        assertTrue(click(inv, "Quest Log"), "the button the screen's init event added");
        assertEquals(1, sent(RequestQuestLogPayload.class).size());
        Screen log = assertInstanceOf(QuestLogScreen.class, screen());
        click(log, "< Back");
        assertSame(inv, screen());
    }

    @Test
    void inventoryQuestButtonOnlyOnInventoryScreen() {
        join("inventoryQuestButtonOther");
        press("quest_log");
        client().tick();
        assertInstanceOf(QuestLogScreen.class, screen());
        assertFalse(labels(screen()).contains("Quest Log"));
    }
}
