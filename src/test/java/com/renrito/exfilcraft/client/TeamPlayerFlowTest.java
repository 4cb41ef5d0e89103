/*
 * Plays the team-player job end to end using only typed harness lines: commands, key presses and
 * clicks by label, with no direct calls into screens. The player deploys to the Market through the
 * plot trader and finds the faction officer. They take the quest, buy entry to a faction in the
 * officer's shop and then list an iron sword at the auction house. The server state is checked at
 * each milestone, and Ticking.until waits for results that the server applies over later ticks.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.auction.AuctionData;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import java.util.Locale;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The team-player job from the client start, typed lines alone: to the Market through the plot trader, the
 * officer's quest taken, a faction joined at the officer's shop, then a vanilla sword listed at the auction house.
 */
class TeamPlayerFlowTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    @Test
    void theOfficersQuestOpensTheFactionShopWhereAJoinLeadsToTheAuctionHouse() {
        // Starts from a client that is signed out, because the player logs in through the host
        // below rather than through join.
        leave();
        host().login("teamPlayer", true);
        host().run("/exfilcraft plot setspawn");
        host().run("/exfilcraft trader reset");
        // Uses the item or block in front of the player, and the next client tick opens the
        // resulting screen.
        host().run("!key key.use");
        client().tick();
        assertTrue(host().run("!click Open") == 1, "the deploy page, the Market first");
        host().run("!click Deploy");
        host().run("!click Confirm");
        ServerPlayer p = client().serverPlayer();
        assertTrue(ModDimensions.isLobbyLevel(p.level().dimension()), "in the Market");

        // Looks for the officer within 64 blocks of the player, by its quest actor id. getFirst
        // assumes that at least one was found.
        Villager officer = ((ServerLevel) p.level()).getEntitiesOfClass(Villager.class, new AABB(p.blockPosition()).inflate(64),
                v -> "faction_officer".equals(QuestActors.idOf(v))).getFirst();
        // Teleports the player two blocks south of the officer, facing north toward it, so the use
        // key reaches the officer.
        host().run(String.format(Locale.ROOT, "/tp %.2f %.2f %.2f 180 0", officer.getX(), officer.getY(), officer.getZ() + 2));
        host().run("!key key.use");
        client().tick();
        // With no faction yet, the dialog offers only the quest and Leave, and no shop button.
        assertEquals(List.of("Team Player", "Leave"), labels(screen()), "no shop for a player with no side");
        host().run("!click Team Player");
        host().run("!click Accept Quest");
        // The emeralds must be in the inventory before the faction purchase that follows.
        host().run("/give teamPlayer minecraft:emerald 40");
        assertTrue(host().run("!click Continue to shop") == 1, "the quest opens the officer's shop");
        host().run("!click Factions");
        host().run("!click Join Squid");
        host().run("!click Buy");
        host().run("!click Confirm?");
        assertEquals("squid", ModAttachments.get(p).faction);
        // Faction membership is checked at once, but the quest's completion lands on a later
        // server tick, so the test waits for it.
        Ticking.until(() -> ModAttachments.getQuestJournal(p).completed.contains("faction_team_player"));

        host().run("!click Categories");
        host().run("!click Auction House");
        assertInstanceOf(AuctionScreen.class, screen());
        host().run("/give teamPlayer minecraft:iron_sword");
        // The slot is found before the sell screen opens, so the click below hits the cell that
        // holds the sword.
        int slot = p.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_SWORD));
        host().run("!click Sell an Item");
        host().run("!click Choose an item to sell");
        // Turns the inventory slot into screen pixels on the open item picker, using the auction
        // tests' layout.
        int[] cell = AuctionFlowsTest.hotbarCell(screen(), slot);
        host().run("!at " + cell[0] + " " + cell[1]);
        host().run("!click Choose");
        // Raises the asking price by 10 before listing.
        host().run("!click +10");
        host().run("!click List It");
        host().run("!click Confirm?");
        // Waits until the server's auction data holds a listing from this player for an iron
        // sword.
        Ticking.until(() -> AuctionData.get(host().server()).listings().stream()
                .anyMatch(l -> l.seller().equals(p.getUUID()) && l.stack().is(Items.IRON_SWORD)));
        assertEquals(0, p.getInventory().countItem(Items.IRON_SWORD), "the sword is up for sale");
    }
}
