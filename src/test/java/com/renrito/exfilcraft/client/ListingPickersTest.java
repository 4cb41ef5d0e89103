/*
 * Drives the auction listing form and its price pickers through clicks, then checks the
 * AuctionActionPayload the client sends. formSelling opens the form with an enchanted book chosen
 * as the goods. The pickers open as child screens and hand their choice back to the form. Click
 * targets are computed from each window's layout, clamped to the screen size. details opens the
 * price-details editor by itself and captures what it returns through a callback.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionActionPayload.PriceReq;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.network.OpenAuctionPayload;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The listing form's price pickers: the all-items picker, the price-details editor, offers-only and approval. */
class ListingPickersTest {

    @AfterEach
    void leaveClient() {
        // Auction data is static client state and is cleared so the next test starts without a
        // listing context.
        ClientAuctionState.data = null;
        ClientHarness.leave();
    }

    /** Opens the listing form with an enchanted book in hotbar slot 1 chosen as the goods. */
    private static Screen formSelling(String name) {
        var player = join(name);
        // Puts the book in hotbar slot 1, the cell the grid click below selects.
        player.getInventory().setItem(1, new ItemStack(Items.ENCHANTED_BOOK));
        receive(new OpenAuctionPayload());
        receive(new AuctionDataPayload(0, 0, 1, 50, 2, 1, 24, 3, 0, true, "", List.of()));
        click(screen(), "Sell an Item");
        Screen form = screen();
        click(form, "Choose an item to sell");
        Screen pick = screen();
        // The picker window is clamped to the screen: at most 202 wide and 230 tall. The 162-wide
        // slot grid (9 columns of 18) is centred inside it.
        int winW = Math.min(pick.width - 40, 176 + 26);
        int winH = Math.min(pick.height - 8, 166 + 64);
        int gridX = (pick.width - winW) / 2 + (winW - 162) / 2;
        int gridY = (pick.height - winH) / 2 + 26 + 18 + 12;
        // An x offset of 18 picks the grid's second column, hotbar slot 1. A y offset of 58 is
        // three 18-pixel rows plus a 4-pixel gap, the hotbar row. The +1 and +8 land in the middle
        // of the cell.
        click(pick, gridX + 1 + 18 + 8, gridY + 1 + 58 + 8);
        click(pick, "Choose");
        assertSame(form, screen());
        return form;
    }

    private static EditBox firstField(Screen s) {
        // Throws if the screen has no text field, failing the test.
        return (EditBox) s.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
    }

    /** In the all-items picker: searches for the item's own name and clicks the first row shown. */
    private static void pickFromAll(Screen picker, ItemStack item) {
        EditBox search = firstField(picker);
        search.setValue(item.getHoverName().getString());
        int winW = Math.min(picker.width - 40, 420);
        // The first result row sits just below the search field; the x offset clicks inside the
        // clamped window's left edge.
        click(picker, (picker.width - winW) / 2 + 16 + 5, search.getY() + 18 + 4 + 3 + 5);
    }

    private static void listIt(Screen form) {
        // Listing takes two clicks: List It changes into a Confirm? step, and only that second
        // click sends the payload.
        click(form, "List It");
        click(form, "Confirm?");
    }

    private static AuctionActionPayload posted() {
        List<AuctionActionPayload> sent = sent(AuctionActionPayload.class);
        // Exactly one action must have been sent, so neither a missing nor a doubled post passes.
        assertEquals(1, sent.size(), sent.toString());
        return sent.get(0);
    }

    @Test
    void itemPickerSearchCountAndChooseBecomeTheAskedItemTerm() {
        Screen form = formSelling("pickerItemTerm");
        click(form, "An Item");
        assertFalse(button(form, "List It").active, "item mode needs an item chosen");
        click(form, "Pick from all items");
        Screen picker = assertInstanceOf(ItemPickerScreen.class, screen());
        assertFalse(button(picker, "Choose").active);
        pickFromAll(picker, new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                net.minecraft.resources.Identifier.parse("exfilcraft:dragon_rain_cape"))));
        assertTrue(button(picker, "Choose").active);
        // Two presses of + raise the asked count from 1 to 3.
        click(picker, "+");
        click(picker, "+");
        click(picker, "Choose");
        assertSame(form, screen());
        click(form, "Enchantments & Condition");
        Screen details = assertInstanceOf(PriceDetailsScreen.class, screen());
        int winW = Math.min(details.width - 40, 520);
        // Clicks the first enchantment row with no search filter, which counts as one enchantment
        // on the item term.
        click(details, (details.width - winW) / 2 + 16 + 5, firstField(details).getY() + 18 + 4 + 3 + 5);
        click(details, "Use This");
        assertSame(form, screen());
        assertTrue(labels(form).contains("Enchantments & Condition: 1 enchantment"), labels(form).toString());
        click(form, "Also want emeralds");
        listIt(form);
        AuctionActionPayload p = posted();
        assertEquals(2, p.prices().size());
        assertEquals("exfilcraft:dragon_rain_cape", p.prices().get(0).itemId());
        assertEquals(3, p.prices().get(0).count());
        assertEquals(1, p.prices().get(0).extras().enchantments().size(), "the details travel with the item term");
        // The emerald term is added as a plain item term: count 1 and no extras.
        assertEquals(PriceReq.item("minecraft:emerald", 1, AuctionActionPayload.Extras.NONE), p.prices().get(1));
    }

    private static AuctionActionPayload.Extras[] details(ItemStack subject) {
        // A one-element array lets the callback lambda store its result. The slot stays null until
        // Use This is clicked.
        AuctionActionPayload.Extras[] out = new AuctionActionPayload.Extras[1];
        // A parent screen is set first, so Cancel has a screen to go back to and the test can
        // check it is shown again.
        Screen parent = new QuestLogScreen();
        net.minecraft.client.Minecraft.getInstance().setScreen(parent);
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new PriceDetailsScreen(parent, subject, AuctionActionPayload.Extras.NONE, e -> out[0] = e));
        return out;
    }

    @Test
    void priceDetailsPicksEnchantLevelsAndWearQualifiersAndCancelReturnsNothing() {
        join("priceDetails");
        var out = details(new ItemStack(Items.DIAMOND_SWORD));
        Screen d = screen();
        firstField(d).setValue("sharpness");
        int winW = Math.min(d.width - 40, 520);
        double rowX = (d.width - winW) / 2 + 16 + 5, rowY = firstField(d).getY() + 18 + 4 + 3 + 5;
        // Clicking the sharpness row twice raises its level from 1 to 2.
        click(d, rowX, rowY);
        click(d, rowX, rowY);
        // Each click advances the condition button: from any, one click gives 25% or better, and a
        // second gives 50%.
        click(d, "Condition: any");
        click(d, "Condition: 25% or better");
        // One click takes repairs from any (-1) to never repaired (0).
        click(d, "Repairs: any");
        click(d, "Use This");
        assertEquals(List.of(new AuctionActionPayload.Extras.Ench("minecraft:sharpness", 2)), out[0].enchantments());
        assertEquals(50, out[0].minDurabilityPct());
        assertEquals(0, out[0].maxPriorWork(), "never repaired");
        assertEquals("", out[0].traitStat());

        out = details(new ItemStack(Items.DIAMOND_SWORD));
        click(screen(), "Condition: any");
        click(screen(), "Cancel");
        assertInstanceOf(QuestLogScreen.class, screen());
        // Cancel returns to the parent without calling the callback, so the slot stays null.
        assertNull(out[0], "cancel hands nothing back");

        out = details(new ItemStack(Items.ENCHANTED_BOOK));
        // An enchanted book shows no condition button. Use This then gives 0 for durability and -1
        // for prior work, the same values an untouched sword gives.
        assertFalse(labels(screen()).stream().anyMatch(l -> l.startsWith("Condition")), "a book does not wear");
        click(screen(), "Use This");
        assertEquals(0, out[0].minDurabilityPct());
        assertEquals(-1, out[0].maxPriorWork());
    }

    @Test
    void offersOnlySendsNoPriceWithOffersOnAndApprovalOnlyForSetPrices() {
        Screen form = formSelling("pickerOffersOnly");
        click(form, "Must approve each sale");
        listIt(form);
        AuctionActionPayload priced = posted();
        // On a set-price listing, approval can be turned on, and offers stay off unless chosen.
        assertTrue(priced.sellerApproval());
        assertFalse(priced.offersEnabled());

        form = formSelling("pickerOffersOnly2");
        click(form, "Offers Only");
        // Offers Only removes the approval option from the form and shows offers as allowed.
        assertEquals(List.of(), labels(form).stream().filter(l -> l.contains("approve")).toList());
        assertTrue(labels(form).contains("Offers: allowed"));
        listIt(form);
        AuctionActionPayload offersOnly = posted();
        // An offers-only listing sends no price terms at all.
        assertEquals(List.of(), offersOnly.prices());
        assertTrue(offersOnly.offersEnabled());
        assertFalse(offersOnly.sellerApproval());
    }
}
