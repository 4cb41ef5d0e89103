package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.auction.AuctionTradeMenu;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The user's hands on the screen side: held items, slots and tooltips, clicks at a point, the client after death. */
class ClientHandsTest {

    @AfterEach
    void leaveClient() {
        RaidMapScreen.OPEN_INTENT = false;
        ClientHarness.leave();
    }

    // The local player logs in as an operator, who may use /give.
    private static void joinAsOperator(String name) {
        leave();
        host().login(name, true);
    }

    // The operator's /give: the item lands in the player's first free slot.
    private static void give(String player, Item item, int count) {
        assertEquals(1, host().run("/give " + player + " " + BuiltInRegistries.ITEM.getKey(item) + " " + count));
    }

    private static void give(Item item) {
        give("@s", item, 1);
    }

    // The index of the open menu's first slot holding the item, as the client's copy shows it.
    static int slotOf(Item item) {
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) {
                return i;
            }
        }
        throw new AssertionError("no " + item + " in the menu's slots");
    }

    @Test
    void hoveringAModItemInTheInventoryShowsItsTooltipHandlersLine() {
        joinAsOperator("handsTooltip");
        give(ModItems.PHANTOM_BAIT.get());
        host().run("!key key.inventory");
        client().tick();
        assertInstanceOf(InventoryScreen.class, screen());
        assertEquals(1, host().run("!hover " + slotOf(ModItems.PHANTOM_BAIT.get())));
        assertEquals(List.of("Phantom Bait", "Carry it in a raid at night and phantoms will hunt you."),
                client().tooltip());
    }

    @Test
    void hoveringATraitedSwordShowsTheTraitsNumberWhereItsUntranslatedDescriptionHasItsPlaceholder() {
        joinAsOperator("handsTraitTooltip");
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait("crowded", "duelling", 1));
        client().serverPlayer().getInventory().add(sword);
        host().run("!key key.inventory");
        client().tick();
        assertEquals(1, host().run("!hover " + slotOf(Items.IRON_SWORD)));
        assertTrue(client().tooltip().get(1).matches("\\+\\d+% Damage to Players while other players are near"),
                client().tooltip()::toString);
    }

    @Test
    void hoveringASwordShowsItsDurabilityNumbersAfterTheUntranslatedKey() {
        joinAsOperator("handsDurability");
        give(Items.IRON_SWORD);
        host().run("!key key.inventory");
        client().tick();
        assertEquals(1, host().run("!hover " + slotOf(Items.IRON_SWORD)));
        assertTrue(client().tooltip().stream().anyMatch(line -> line.matches("item\\.durability (\\d+) \\1 \u00b7 0")),
                client().tooltip()::toString); // left and max after the key, then the prior repair work
    }

    @Test
    void plainSlotClicksPickAStackUpAndPutItDownOnTheServerWithTheClientsCopyFollowing() {
        joinAsOperator("handsSlotClicks");
        give(Items.DIAMOND);
        host().run("!key key.inventory");
        client().tick();
        AbstractContainerMenu shown = Minecraft.getInstance().player.containerMenu;
        int from = slotOf(Items.DIAMOND);
        int to = 9; // the main grid's first slot, empty for a new player
        assertEquals(1, host().run("!slot " + from));
        assertTrue(shown.getCarried().is(Items.DIAMOND), "carried on the cursor");
        assertTrue(shown.getSlot(from).getItem().isEmpty());
        assertEquals(1, host().run("!slot " + to));
        assertTrue(client().serverPlayer().inventoryMenu.getSlot(to).getItem().is(Items.DIAMOND), "moved on the server");
        assertTrue(shown.getSlot(to).getItem().is(Items.DIAMOND));
        assertTrue(shown.getCarried().isEmpty());
        assertEquals(0, host().run("!slot 99"), "no such slot");
    }

    @Test
    void theRaidMapInHandOpensTheMapAndAClickOnItsAreaPlacesAMarker() {
        joinAsOperator("handsRaidMap");
        moveTo(RAID);
        untilRaidOpen();
        give(ModItems.RAID_COMPASS.get());
        give(ModItems.RAID_MAP.get());
        ServerPlayer player = client().serverPlayer();
        key("key.hotbar." + (player.getInventory().findSlotMatchingItem(new ItemStack(ModItems.RAID_MAP.get())) + 1));
        assertTrue(Minecraft.getInstance().player.getMainHandItem().is(ModItems.RAID_MAP.get()), "held on the client");
        host().run("!key key.use");
        client().tick();
        Screen map = assertInstanceOf(RaidMapScreen.class, screen());
        int plot = Math.min(map.width, map.height) - 80;
        int left = (map.width - plot) / 2;
        int top = (map.height - plot) / 2 + 4;
        host().run("!at " + (left + plot / 4) + " " + (top + plot / 4));
        try {
            assertTrue(RaidManager.snapshotFor(player.level(), player).extras().markers().markers().stream()
                    .anyMatch(m -> m.color() == -1), "the player's own marker");
        } finally {
            RaidManager.clearMarker(player.getUUID());
        }
    }

    @Test
    void aPlayerWhoDiesInARaidSeesTheDeathSummaryOnceRespawned() {
        join("handsDeath", RAID);
        untilRaidOpen();
        ServerPlayer dead = client().serverPlayer();
        Hits.kill(dead, dead.damageSources().genericKill());
        ServerPlayer fresh = Ticking.respawned(dead);
        assertSame(fresh, client().serverPlayer(), "the client follows the new player entity");
        assertEquals(fresh.level().dimension(), Minecraft.getInstance().level.dimension());
        assertInstanceOf(RaidSummaryScreen.class, screen());
        assertTrue(DrawnText.of(screen()).has("KILLED IN ACTION"));
    }

    // The local player opens the plot trader's shop: the trader's post is set under their eyes.
    private static void openTheShop() {
        host().run("/exfilcraft plot setspawn");
        host().run("/exfilcraft trader reset");
        host().run("!key key.use");
        client().tick();
        assertInstanceOf(PlotShopScreen.class, screen());
    }

    @Test
    void theAuctionTradeScreenShowsThePaymentPlacedAndItsTradeButtonTurnsOn() {
        joinAsOperator("handsBuyer");
        ServerPlayer buyer = client().serverPlayer();
        ServerPlayer seller = host().login("handsSeller", false);
        try {
            ModAttachments.get(buyer).faction = "chicken";
            ModAttachments.get(seller).faction = "chicken";
            openTheShop();
            give("handsSeller", Items.IRON_SWORD, 1);
            give("handsSeller", Items.EMERALD, 1);
            Net.send(seller, new AuctionActionPayload(AuctionManager.ACT_POST, "",
                    seller.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_SWORD)), 1,
                    List.of(AuctionActionPayload.PriceReq.item("minecraft:emerald", 5, AuctionActionPayload.Extras.NONE)),
                    false, false));
            // Two stacks, 64 and 6: the one placed on the counter pays the five asked, the other the buyer's fee.
            give("@s", Items.EMERALD, 70);
            assertEquals(1, host().run("!click Auction House"));
            assertEquals(1, host().run("!click Iron Sword"));
            assertEquals(1, host().run("!click Buy"));
            Screen trade = assertInstanceOf(AuctionTradeScreen.class, screen());
            assertEquals(List.of("Trade"), labels(trade));
            assertFalse(button(trade, "Trade").active);
            assertTrue(DrawnText.of(trade).has("Fill the slots to trade."));

            assertEquals(1, host().run("!shift " + slotOf(Items.EMERALD)));
            client().tick();
            assertTrue(((AuctionTradeScreen) trade).getMenu().getSlot(AuctionTradeMenu.PAY_A).getItem()
                    .is(Items.EMERALD), "the payment placed, on the client's copy");
            assertFalse(DrawnText.of(trade).has("Fill the slots to trade."));
            assertTrue(button(trade, "Trade").active);
        } finally {
            host().logout(seller);
        }
    }

    @Test
    void theResidentsPageDrawsItsResidentWithTheRegisteredRenderer() {
        joinAsOperator("handsLandlord");
        host().run("/exfilcraft resident add");
        openTheShop();
        assertEquals(1, host().run("!click Plot \u203a"));
        assertEquals(1, host().run("!click Residents"));
        assertEquals(1, host().run("!click Resident"));
        assertTrue(labels(screen()).contains("Inventory"), "a resident's page: " + labels(screen()));
        int failures = host().failures().size();
        host().tick();
        assertDoesNotThrow(() -> DrawnText.of(screen()));
        assertEquals(failures, host().failures().size(), () -> host().failures().getLast().toString());
    }
}
