package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.auction.AuctionTradeMenu;
import com.renrito.exfilcraft.auction.PriceTerm;
import com.renrito.exfilcraft.auction.TradeOffer;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload.Row;
import com.renrito.exfilcraft.network.OpenAuctionPayload;
import com.renrito.exfilcraft.network.OpenPlotShopPayload;
import com.renrito.exfilcraft.network.RequestAuctionDataPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The auction house: what each row's buttons send, selling through the listing form, and the trade screen. */
class AuctionFlowsTest {

    @AfterEach
    void leaveClient() {
        ClientAuctionState.data = null;
        ClientAuctionState.clearNotice();
        ClientAuctionState.fromFactionOfficer = false;
        ClientHarness.leave();
    }

    private static Row row(int kind, String id, boolean priced, boolean offers) {
        List<AuctionDataPayload.PriceView> price = priced
                ? List.of(new AuctionDataPayload.PriceView(new ItemStack(Items.EMERALD, 5), "")) : List.of();
        return new Row(kind, id, "Sword " + id, "by Seller", new ItemStack(Items.IRON_SWORD), price, offers, true, "",
                60_000L, 0, true, "");
    }

    private static AuctionDataPayload data(int tab, boolean member, int active, Row... rows) {
        return new AuctionDataPayload(tab, 0, 1, 50, 2, 1, 24, 3, active, member, "", List.of(rows));
    }

    /** Clicks the first list row, laid out as the auction screen lays its list out for the tab. */
    private static void clickFirstRow(Screen s, int tab) {
        int winX = (s.width - Math.min(s.width - 40, 560)) / 2;
        int winY = (s.height - Math.min(s.height - 40, 364)) / 2;
        int listTop = (tab == 0 ? winY + 68 + 22 + 20 : winY + 44 + 20) + 7;
        click(s, winX + 16 + 10, listTop + 5);
    }

    /** Clicks the button whose label is exactly text. */
    private static boolean press(Screen s, String text) {
        for (var child : s.children()) {
            if (child instanceof net.minecraft.client.gui.components.AbstractButton b && label(b).equals(text)) {
                return click(s, b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
            }
        }
        throw new AssertionError("no button '" + text + "' among " + labels(s));
    }

    private static List<AuctionActionPayload> actions() {
        return sent(AuctionActionPayload.class);
    }

    @Test
    void browseBuySendsActionTwoAndRequestsFreshData() {
        join("auctionBuy");
        receive(new OpenAuctionPayload());
        Screen s = screen();
        receive(data(0, true, 0, row(0, "L1", true, false), row(0, "L2", false, false)));
        clickFirstRow(s, 0);
        sent().clear();
        assertTrue(click(s, "Buy"));
        assertEquals(List.of(AuctionActionPayload.target(2, "L1")), actions());
        assertEquals(1, sent(RequestAuctionDataPayload.class).size());
        assertTrue(labels(s).contains("Close"), "the acted-on row is deselected");
    }

    @Test
    void rowActionsSendTheirCodesAndRiskyOnesNeedConfirm() {
        join("auctionRowActions");
        receive(new OpenAuctionPayload());
        Screen s = screen();
        // kind, button, second-click button (or null), expected action
        Object[][] cases = {
                {AuctionDataPayload.KIND_MINE, "Take It Down", "Confirm?", 7},
                {AuctionDataPayload.KIND_OFFER_IN, "Accept", "Confirm?", 5},
                {AuctionDataPayload.KIND_OFFER_IN, "Decline", null, 6},
                {AuctionDataPayload.KIND_OFFER_OUT, "Take Offer Back", "Confirm?", 4},
                {AuctionDataPayload.KIND_CLAIM, "Collect", null, 8},
                {AuctionDataPayload.KIND_SALE_IN, "Accept", "Confirm?", 10},
                {AuctionDataPayload.KIND_SALE_IN, "Decline", null, 11},
        };
        for (Object[] c : cases) {
            int kind = (Integer) c[0];
            int tab = kind == AuctionDataPayload.KIND_MINE ? 1 : kind == AuctionDataPayload.KIND_CLAIM ? 3 : 2;
            receive(data(tab, true, 0, row(kind, "R" + kind, true, false)));
            clickFirstRow(s, tab);
            sent().clear();
            assertTrue(press(s, (String) c[1]), c[1] + " of kind " + kind);
            if (c[2] != null) {
                assertTrue(actions().isEmpty(), c[1] + " fired on the first click");
                click(s, (String) c[2]);
            }
            assertEquals(List.of(AuctionActionPayload.target((Integer) c[3], "R" + kind)), actions(), c[1] + "/" + kind);
        }
        receive(data(AuctionDataPayload.TAB_CLAIMS, true, 0, row(AuctionDataPayload.KIND_CLAIM, "C1", true, false)));
        sent().clear();
        click(s, "Collect All");
        assertEquals(List.of(AuctionActionPayload.of(8)), actions(), "collect all: no target id");
        receive(data(1, true, 0, row(AuctionDataPayload.KIND_SALE_OUT, "W1", true, false)));
        clickFirstRow(s, 1);
        assertFalse(button(s, "Waiting on the Seller").active);
    }

    @Test
    void makeOfferPicksAPooledStackAndSendsEscrow() {
        LocalPlayer player = join("auctionOffer");
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        player.getInventory().setItem(12, new ItemStack(Items.DIAMOND, 3));
        receive(new OpenAuctionPayload());
        Screen auction = screen();
        receive(data(0, true, 0, row(0, "L9", true, true)));
        clickFirstRow(auction, 0);
        click(auction, "Make Offer");
        Screen pick = assertInstanceOf(InventoryPickScreen.class, screen());
        assertFalse(button(pick, "Choose").active, "nothing picked yet");
        clickHotbarSlot(pick, 0);
        click(pick, "All");
        click(pick, "Choose");
        assertSame(auction, screen());
        assertEquals(List.of(AuctionActionPayload.escrow(3, "L9", 0, 8)), actions(), "All counts every diamond held");
    }

    /** Clicks hotbar slot i of an open inventory picker, laid out as the picker draws it. */
    private static void clickHotbarSlot(Screen pick, int i) {
        int[] at = hotbarCell(pick, i);
        click(pick, at[0], at[1]);
    }

    /** The centre of hotbar slot i of an open inventory picker. */
    static int[] hotbarCell(Screen pick, int i) {
        int winW = Math.min(pick.width - 40, 176 + 26);
        int winH = Math.min(pick.height - 8, 166 + 64);
        int winX = (pick.width - winW) / 2;
        int winY = (pick.height - winH) / 2;
        int gridX = winX + (winW - 162) / 2;
        int gridY = winY + 26 + 18 + 12;
        return new int[] {gridX + 1 + i * 18 + 8, gridY + 1 + 58 + 8};
    }

    @Test
    void sellButtonNeedsMembershipAndRoomAndBackReturnsToTheShopVariant() {
        join("auctionSellGate");
        receive(new OpenPlotShopPayload(true));
        receive(new OpenAuctionPayload());
        Screen s = screen();
        assertFalse(button(s, "Sell an Item").active, "no data yet");
        receive(data(0, false, 0));
        assertFalse(button(s, "Sell an Item").active, "not a faction member");
        receive(data(0, true, 3));
        assertFalse(button(s, "Sell an Item").active, "at the listing limit");
        receive(data(0, true, 2));
        assertTrue(button(s, "Sell an Item").active);
        int winX = (s.width - Math.min(s.width - 40, 560)) / 2;
        int winY = (s.height - Math.min(s.height - 40, 364)) / 2;
        click(s, winX + 16 + 3, winY + 27 + 3);
        assertTrue(assertInstanceOf(PlotShopScreen.class, screen()).isFactionOnly());
    }

    @Test
    void listingFormPostsChosenStackAndEmeraldPriceAfterConfirm() {
        LocalPlayer player = join("auctionListing");
        player.getInventory().setItem(2, new ItemStack(Items.ENCHANTED_BOOK, 1));
        receive(new OpenAuctionPayload());
        Screen auction = screen();
        receive(data(0, true, 0));
        click(auction, "Sell an Item");
        Screen form = assertInstanceOf(CreateListingScreen.class, screen());
        assertFalse(button(form, "List It").active, "nothing chosen to sell");
        click(form, "Choose an item to sell");
        Screen pick = screen();
        clickHotbarSlot(pick, 2);
        click(pick, "Choose");
        assertSame(form, screen());
        click(form, "+10");
        click(form, "List It");
        assertTrue(actions().isEmpty(), "first press only arms");
        click(form, "Confirm?");
        assertEquals(List.of(new AuctionActionPayload(1, "", 2, 1, List.of(AuctionActionPayload.PriceReq.item(
                "minecraft:emerald", 11, AuctionActionPayload.Extras.NONE)), false, false)), actions());
        assertSame(auction, screen());
    }

    @Test
    void listingFormBlocksWhenFeeCannotBePaid() {
        LocalPlayer player = join("auctionListFee");
        player.getInventory().setItem(0, new ItemStack(Items.ENCHANTED_BOOK, 1));
        receive(new OpenAuctionPayload());
        receive(new AuctionDataPayload(0, 0, 1, 1, 2, 1, 24, 3, 0, true, "", List.of()));
        click(screen(), "Sell an Item");
        Screen form = screen();
        click(form, "Choose an item to sell");
        clickHotbarSlot(screen(), 0);
        click(screen(), "Choose");
        assertFalse(button(form, "List It").active, "1 emerald held, fee 2");
    }

    @Test
    void tradeScreenTradesOnSecondClickOnlyWhenReadyAndCloseReturnsToAuction() {
        LocalPlayer player = join("auctionTrade");
        var offer = new TradeOffer(UUID.randomUUID(), new ItemStack(Items.IRON_SWORD),
                List.of(PriceTerm.of(new ItemStack(Items.EMERALD, 5))), 1, false);
        AuctionTradeMenu menu = new AuctionTradeMenu(3, player.getInventory(), offer);
        AuctionTradeScreen trade = new AuctionTradeScreen(menu, player.getInventory(), Component.literal("Trade"));
        Minecraft.getInstance().setScreen(trade);
        assertFalse(button(trade, "Trade").active, "payment short");
        menu.getSlot(AuctionTradeMenu.PAY_A).set(new ItemStack(Items.EMERALD, 5));
        menu.setData(0, AuctionTradeMenu.READY);
        trade.tick();
        click(trade, "Trade");
        assertTrue(actions().isEmpty());
        click(trade, "Confirm?");
        assertEquals(List.of(AuctionActionPayload.of(9)), actions());
        menu.setData(0, AuctionTradeMenu.SOLD);
        trade.tick();
        assertFalse(button(trade, "Paid").active);
        trade.onClose();
        assertInstanceOf(AuctionScreen.class, screen());
    }

    @Test
    void browseSearchShelfAndPageArrowsEachAskForTheirFirstOrNextPage() {
        join("auctionBrowse");
        receive(new OpenAuctionPayload());
        Screen s = screen();
        receive(new AuctionDataPayload(0, 0, 3, 50, 2, 1, 24, 3, 0, true, "", List.of()));
        sent().clear();
        click(s, "\u203a");
        var shelves = com.renrito.exfilcraft.auction.MarketCategory.sellableShelves();
        assertTrue(shelves.size() > 1, "the sellable tag gives more than the All shelf");
        int winX = (s.width - Math.min(s.width - 40, 560)) / 2;
        int winY = (s.height - Math.min(s.height - 40, 364)) / 2;
        click(s, winX + 16 - 3 + 20 + 10, winY + 68 + 22 + 10);
        ((net.minecraft.client.gui.components.EditBox) s.children().stream()
                .filter(net.minecraft.client.gui.components.EditBox.class::isInstance).findFirst().orElseThrow())
                .setValue("sword");
        int shelf = shelves.get(1).ordinal();
        assertEquals(List.of(new RequestAuctionDataPayload(0, "", 1, 0), new RequestAuctionDataPayload(0, "", 0, shelf),
                new RequestAuctionDataPayload(0, "sword", 0, shelf)), sent(RequestAuctionDataPayload.class));
    }

    @Test
    void aShorterAnswerAfterScrollingDownStillShowsItsRowsFromTheTop() {
        join("auctionScrollShrink");
        receive(new OpenAuctionPayload());
        Screen s = screen();
        receive(data(0, true, 0, java.util.stream.IntStream.range(0, 30)
                .mapToObj(i -> row(0, "L" + i, true, false)).toArray(Row[]::new)));
        assertEquals(1, host().run("!scroll -30 Sword L0"));
        receive(data(0, true, 0, row(0, "F1", true, false)));
        clickFirstRow(s, 0);
        assertTrue(labels(s).contains("Buy"), "the one row is drawn at the top and takes the click");
    }

    @Test
    void theSearchBoxKeepsTheKeysAfterTheServerAnswersATypedLetter() {
        join("auctionSearchFocus");
        receive(new OpenAuctionPayload());
        Screen s = screen();
        int winX = (s.width - Math.min(s.width - 40, 560)) / 2;
        int winY = (s.height - Math.min(s.height - 40, 364)) / 2;
        click(s, winX + 16 + 20, winY + 68 + 9);
        assertEquals(1, host().run("!type s"));
        assertEquals(1, host().run("!key inventory"));
        assertSame(s, screen(), "the inventory key's letter goes to the search box");
        assertEquals(1, host().run("!type e"));
        assertEquals("se", sent(RequestAuctionDataPayload.class).getLast().search());
    }

    @Test
    void pickerShowsWhyABarredStackCannotBeOffered() {
        LocalPlayer player = join("auctionBarred");
        ItemStack quest = new ItemStack(Items.DIAMOND, 2);
        quest.set(com.renrito.exfilcraft.registry.ModDataComponents.QUEST_ITEM.get(), true);
        player.getInventory().setItem(0, quest);
        receive(new OpenAuctionPayload());
        Screen auction = screen();
        receive(data(0, true, 0, row(0, "L7", true, true)));
        clickFirstRow(auction, 0);
        click(auction, "Make Offer");
        Screen pick = screen();
        clickHotbarSlot(pick, 0);
        assertFalse(button(pick, "Choose").active);
        assertTrue(DrawnText.of(pick).has("is a quest item and cannot be traded."));
    }
}
