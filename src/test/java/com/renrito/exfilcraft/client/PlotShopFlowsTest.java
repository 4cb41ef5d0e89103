package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.network.ClosePlotShopPayload;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.MapListPayload;
import com.renrito.exfilcraft.network.OpenPlotShopPayload;
import com.renrito.exfilcraft.network.PlotPurchasePayload;
import com.renrito.exfilcraft.network.PlotShopDataPayload;
import com.renrito.exfilcraft.network.PlotShopDataPayload.Offer;
import com.renrito.exfilcraft.network.RequestMapListPayload;
import com.renrito.exfilcraft.network.SquadReadyHudPayload;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plot shop's deeper flows: deploying from the map list, buying from a category page, picking the plot's biome,
 * naming a plot. */
class PlotShopFlowsTest {

    @BeforeEach
    void neutralClient() {
        ClientSquadState.set(null, Set.of());
        ClientSquadReadyState.set(List.of());
        ClientRaidHudState.countdownSeconds = 0;
        ClientMapListState.entries = List.of();
        ClientMapListState.multipleContracts = false;
        ClientMapListState.mobCapNote = "";
    }

    @AfterEach
    void leaveClient() {
        neutralClient();
        ClientPlotShopState.data = null;
        ClientHarness.leave();
    }

    private static MapListPayload.Entry map(String id, boolean hasKey) {
        return new MapListPayload.Entry(id, "Map " + id, 0, 0, 1_000_000, hasKey ? "" : "exfilcraft:tier_1_key",
                hasKey, 0, "", "", "", 1, "");
    }

    private static void data(int rerollCooldown, Offer... offers) {
        receive(new PlotShopDataPayload(3, 9, 30, offers.length == 0, rerollCooldown, 600, false, 0, 0, 0,
                List.of(offers)));
    }

    /** Opens the shop, then (after the server's own catalog) the given one arrives; enters its first category. */
    private static Screen openFirstCategory(int rerollCooldown, Offer... offers) {
        receive(new OpenPlotShopPayload(false));
        data(rerollCooldown, offers);
        Screen shop = screen();
        assertTrue(click(shop, "Open"));
        return shop;
    }

    /** Opens the deploy page (the catalog's only category) and delivers the map list. */
    private static Screen deployPage(MapListPayload.Entry... maps) {
        Screen shop = openFirstCategory(0);
        receive(new MapListPayload(List.of(maps), false, ""));
        return shop;
    }

    private static Offer plotOffer(int action, boolean confirm, boolean closes) {
        return Offer.plot(action, "Offer " + action, "", 3, true, true, confirm, closes, "", false, "");
    }

    @Test
    void deployNeedsSecondClickWithinThreeSecondsThenSendsAndCloses() {
        join("deployConfirm");
        Screen shop = openFirstCategory(0);
        assertEquals(1, sent(RequestMapListPayload.class).size(), "entering the page asks for maps at once");
        assertTrue(click(shop, "Overworld"), "the server's map list: the row picks the map");
        Ticking.until(() -> labels(shop).contains("Deploy")); // a map warming up reads "Closed"
        int asked = sent(RequestMapListPayload.class).size();
        assertTrue(click(shop, "Deploy"));
        assertEquals("Confirm?", label(button(shop, "Confirm?")));
        assertTrue(sent(DeployRequestPayload.class).isEmpty());
        for (int i = 0; i < 60; i++) shop.tick();
        assertEquals(asked + 3, sent(RequestMapListPayload.class).size(), "re-asked once a second");
        assertTrue(labels(shop).contains("Deploy"), "the arm lapses after 3 s");
        click(shop, "Deploy");
        click(shop, "Confirm?");
        assertEquals(List.of(new DeployRequestPayload("overworld", false)), sent(DeployRequestPayload.class));
        assertEquals(1, sent(ClosePlotShopPayload.class).size());
        assertNull(screen());
    }

    @Test
    void deployBlockedByMissingKeyContractsMobCapOrCountdown() {
        join("deployBlocked");
        Screen shop = deployPage(map("desert", false));
        assertFalse(button(shop, "Locked").active);
        receive(new MapListPayload(List.of(map("desert", true)), true, ""));
        assertFalse(button(shop, "Multiple contracts detected").active);
        receive(new MapListPayload(List.of(map("desert", true)), false, "Too many zombies nearby"));
        assertFalse(button(shop, "Too many mobs").active);
        ClientRaidHudState.countdownSeconds = 5;
        receive(new MapListPayload(List.of(map("desert", true)), false, ""));
        assertFalse(button(shop, "Deploying").active);
        click(shop, "Deploying");
        click(shop, "Deploying");
        assertTrue(sent(DeployRequestPayload.class).isEmpty());
    }

    @Test
    void squadReadyEntryRefreshesShopIntoReadyToggleSentWithoutConfirm() {
        join("deployReadyUp");
        Screen shop = deployPage(map("forest", true));
        receive(new SquadReadyHudPayload(List.of(new SquadReadyHudPayload.Entry("forest", 1, 2, 0xFFFFFF, 60, false))));
        assertTrue(click(shop, "Ready Up"));
        assertEquals(List.of(new DeployRequestPayload("forest", false)), sent(DeployRequestPayload.class));
    }

    @Test
    void inSquadDeploySplitsIntoSquadAndSoloEachArmedSeparately() {
        join("deploySolo");
        ClientSquadState.set(java.util.UUID.randomUUID(), Set.of(java.util.UUID.randomUUID()));
        Screen shop = deployPage(map("forest", true));
        List<String> l = labels(shop);
        assertTrue(l.stream().anyMatch(s -> s.contains("Squad")) && l.stream().anyMatch(s -> s.contains("Solo")), l.toString());
        click(shop, "Squad");
        click(shop, "Solo");
        assertTrue(sent(DeployRequestPayload.class).isEmpty(), "switching mode re-arms instead of firing");
        click(shop, "Confirm?");
        assertEquals(List.of(new DeployRequestPayload("forest", true)), sent(DeployRequestPayload.class));
    }

    @Test
    void confirmOfferNeedsTwoClicksAndClosesOnlyWhenItSaysSo() {
        join("buyConfirm");
        Screen shop = openFirstCategory(0, plotOffer(5, true, false));
        assertTrue(click(shop, "Buy"));
        assertTrue(sent(PlotPurchasePayload.class).isEmpty());
        click(shop, "Confirm?");
        assertEquals(List.of(new PlotPurchasePayload(5, "")), sent(PlotPurchasePayload.class));
        assertSame(shop, screen());
        assertFalse(labels(shop).contains("Confirm?"), "disarmed after sending");

        join("buyCloses");
        openFirstCategory(0, plotOffer(6, false, true));
        click(screen(), "Buy");
        assertEquals(List.of(new PlotPurchasePayload(6, "")), sent(PlotPurchasePayload.class));
        assertNull(screen());
    }

    @Test
    void disabledOfferShowsItsReasonAndSendsNothing() {
        join("buyDisabled");
        Screen shop = openFirstCategory(0,
                Offer.plot(7, "Big plot", "", 3, true, true, false, false, "", true, "Max size reached"));
        assertFalse(click(shop, "Max size reached"));
        assertTrue(sent(PlotPurchasePayload.class).isEmpty());
    }

    @Test
    void doorCategoryFiresItsOfferInsteadOfOpeningAPage() {
        join("buyDoor");
        receive(new OpenPlotShopPayload(false));
        data(0, Offer.folder(68, "Auction", "", "auction", "market"));
        click(screen(), "Open");
        assertEquals(List.of(new PlotPurchasePayload(68, "market")), sent(PlotPurchasePayload.class));
        assertEquals(List.of("Open"), labels(screen()), "still on the category list");
    }

    @Test
    void biomeRerollOpensPickerSendsRandomAndCloses() {
        join("biomeReroll");
        Screen shop = openFirstCategory(0, plotOffer(0, false, false));
        click(shop, "Select Biome");
        assertTrue(sent(PlotPurchasePayload.class).isEmpty(), "the row only opens the picker");
        click(shop, "Re-roll · 3 lvl");
        assertEquals(List.of(new PlotPurchasePayload(8, "")), sent(PlotPurchasePayload.class));
        assertNull(screen());
    }

    // The plot trader (sent back to its post under the player's eyes) talked to, its Plot page, the biome re-roll row.
    private static void biomeRowAtTheTrader() {
        host().run("/exfilcraft trader reset");
        host().run("!key key.use");
        client().tick();
        assertTrue(host().run("!click Plot ›") == 1, "the Plot page");
        assertTrue(host().run("!click Re-roll (choose biome)") == 1);
    }

    @Test
    void levelsAddedByXpLetThePlayerPickABiomeForThePlot() {
        ServerPlayer p = operator("biomeAlice");
        host().run("/exfilcraft plot setspawn");
        biomeRowAtTheTrader();
        assertFalse(host().run("!click Select Biome") == 1, "at 0 levels the biome can't be picked");
        host().run("!close");

        assertEquals(1, host().run("/xp add biomeAlice 20 levels"));
        biomeRowAtTheTrader();
        assertTrue(host().run("!click Select Biome") == 1);
        assertTrue(host().run("!click Plains") == 1, "the picker's row");
        assertTrue(host().run("!click Re-roll · 20 lvl") == 1);
        assertEquals(0, p.experienceLevel, "the 20 levels paid");
        assertTrue(Earned.has(p, "homestead/change_of_scenery"), "a re-roll to the chosen biome");
    }

    @Test
    void rerollOnCooldownShowsClockAndIsInactive() {
        join("biomeCooldown");
        Screen shop = openFirstCategory(125, plotOffer(0, false, false));
        var b = button(shop, ":");
        assertTrue(label(b).matches("2:0[45]"), label(b));
        assertFalse(b.active);
    }

    @Test
    void plotNameOverlaySendsTrimmedNameAndIgnoresBlank() {
        join("plotName");
        Screen shop = openFirstCategory(0, plotOffer(21, false, false));
        click(shop, "Buy");
        EditBox field = (EditBox) shop.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        field.setValue("   ");
        click(shop, "Confirm");
        assertTrue(sent(PlotPurchasePayload.class).isEmpty());
        field.setValue("  Old Mill ");
        click(shop, "Confirm");
        assertEquals(List.of(new PlotPurchasePayload(21, "Old Mill")), sent(PlotPurchasePayload.class));
        assertTrue(shop.children().stream().noneMatch(EditBox.class::isInstance), "overlay closed");
    }

    private static Offer resident(String uuid, boolean summoned, boolean nearby) {
        String arg = new com.renrito.exfilcraft.villager.ResidentRow("farmer", 20, 10, 3, 1, 0, uuid, summoned, nearby,
                true, false, "", 0, 0, 1).encode();
        return new Offer(64, "Resident", "", 0, true, true, false, false, "", false, "", "plot/residents", arg,
                net.minecraft.world.item.ItemStack.EMPTY);
    }

    @Test
    void residentsPageAsksGearEverySecondSummonsAndOpensInventoryOnlyNearby() {
        join("residentsPage");
        String far = java.util.UUID.randomUUID().toString();
        Screen shop = openFirstCategory(0, Offer.folder(63, "Residents", "", "plot", "plot/residents"),
                resident(far, false, false));
        click(shop, "Open");
        shop.tick();
        assertEquals(List.of(new com.renrito.exfilcraft.network.RequestResidentGearPayload(far)),
                sent(com.renrito.exfilcraft.network.RequestResidentGearPayload.class));
        for (int i = 0; i < 19; i++) shop.tick();
        assertEquals(2, sent(com.renrito.exfilcraft.network.RequestResidentGearPayload.class).size(), "re-asked each second");
        assertFalse(button(shop, "Inventory").active, "too far away");
        click(shop, "Summon");
        assertEquals(List.of(new PlotPurchasePayload(70, far)), sent(PlotPurchasePayload.class));

        String near = java.util.UUID.randomUUID().toString();
        data(0, Offer.folder(63, "Residents", "", "plot", "plot/residents"), resident(near, true, true));
        assertFalse(button(shop, "Arriving soon").active, "already on the way");
        click(shop, "Inventory");
        assertEquals(List.of(new com.renrito.exfilcraft.network.OpenResidentEquipmentPayload(near)),
                sent(com.renrito.exfilcraft.network.OpenResidentEquipmentPayload.class));
    }

    private static Offer row(String category, int action, String name, String arg, boolean confirm) {
        return new Offer(action, name, "", 0, true, true, confirm, false, "", false, "", category, arg,
                net.minecraft.world.item.ItemStack.EMPTY);
    }

    @Test
    void friendRowVisitClosesTheShopAndAccessCyclesInPlace() {
        join("friendRow");
        String friend = java.util.UUID.randomUUID().toString();
        String arg = new com.renrito.exfilcraft.friend.FriendRow(friend, "Bob", true, "Build: chests", true).encode();
        Screen shop = openFirstCategory(0, row("friends", 71, "Bob", arg, false));
        click(shop, "Build: chests");
        assertEquals(List.of(new PlotPurchasePayload(32, friend)), sent(PlotPurchasePayload.class));
        assertSame(shop, screen());
        data(0, row("friends", 71, "Bob", arg, false)); // Bob is no real friend: the server's answer dropped him
        click(shop, "Visit");
        assertEquals(new PlotPurchasePayload(31, friend), sent(PlotPurchasePayload.class).get(1));
        assertNull(screen());

        join("friendRowHere");
        arg = new com.renrito.exfilcraft.friend.FriendRow(friend, "Bob", true, "Build: none", false).encode();
        assertFalse(button(openFirstCategory(0, row("friends", 71, "Bob", arg, false)), "Visit").active,
                "already on their plot");
    }

    @Test
    void friendPickersCommitTheSelectedRowGatedByItsActionAndConfirm() {
        join("friendPickers");
        Screen shop = openFirstCategory(0, row("friends", 77, "Remove Friends", "", false),
                row("remove_friends", 78, "Bob", "bob-uuid", true));
        click(shop, "Remove Friend");
        assertTrue(sent(PlotPurchasePayload.class).isEmpty(), "confirm rows arm first");
        click(shop, "Confirm?");
        assertEquals(List.of(new PlotPurchasePayload(78, "bob-uuid")), sent(PlotPurchasePayload.class));

        join("squadPicker");
        shop = openFirstCategory(0, row("squads", 42, "Squad up", "", false),
                row("squad_friends", 40, "Cat", "cat-uuid", false));
        assertFalse(button(shop, "Join Squad").active, "Cat can only be added");
        click(shop, "Add to Squad");
        assertEquals(List.of(new PlotPurchasePayload(40, "cat-uuid")), sent(PlotPurchasePayload.class));
    }

    @Test
    void theFriendRowClickedIsTheOneRemoved() {
        join("friendRowPicked");
        Screen shop = openFirstCategory(0, row("friends", 77, "Remove Friends", "", false),
                row("remove_friends", 78, "Bob", "bob-uuid", false), row("remove_friends", 78, "Dora", "dora-uuid", false));
        click(shop, "Dora");
        click(shop, "Remove Friend");
        assertEquals(List.of(new PlotPurchasePayload(78, "dora-uuid")), sent(PlotPurchasePayload.class));
    }

    @Test
    void aPlotIsNamedByTypedText() {
        ServerPlayer p = operator("plotNamer");
        p.experienceLevel = 1; // what a player has earned: no typed line hands out levels
        host().run("/exfilcraft plot setspawn");
        host().run("/exfilcraft trader reset");
        press("key.use");
        client().tick();
        assertTrue(click(screen(), "Open"));
        // The shop opens on its first page, deployment; back to the categories, then the plot's page.
        assertTrue(click(screen(), "Categories"));
        assertTrue(click(screen(), "Plot ›"));
        assertTrue(click(screen(), "Name This Plot"));
        assertTrue(click(screen(), "Buy"));
        assertEquals(1, host().run("!type Meadow Hill"));
        assertTrue(click(screen(), "Confirm"));
        assertEquals("Meadow Hill", ModAttachments.get(p).plotName(0), "the typed name is the plot's");
        assertTrue(DrawnText.of(screen()).has("Meadow Hill (Home) — here"), "the plot list shows it");
    }
}
