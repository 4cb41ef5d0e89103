/*
 * Pays Outpost rewards through PlotPurchasePayload actions: Wanted contracts bought with emeralds,
 * captured heads turned in for emeralds, and owed flag-stand rewards. Each test builds the needed
 * server state first. It sets wanted levels through WantedManager, places a head in the inventory,
 * or writes owed rewards into the overworld raid map's RaidData. It then sends the action and
 * checks inventory counts, the faction score and chat. contractsOn reads contract info back from
 * inventory stacks to count the contracts bought.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.raid.FlagStands;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.renrito.exfilcraft.wanted.WantedManager;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Plot shop rewards paid in the Outpost: Wanted contracts (73), captured heads (74) and flag-stand rewards (29). */
class WantedShopActionsTest {
    /**
     * All manager and saved-data calls go through the one server of the shared test host.
     */
    private static final MinecraftServer SERVER = Net.host().server();

    /**
     * Counts slots, not items, across the whole container whose contract info targets the given
     * player; infoOf yields null for stacks that are not contracts, and those slots are skipped.
     */
    private static int contractsOn(ServerPlayer p, UUID target) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            WantedContract.Info info = WantedContract.infoOf(p.getInventory().getItem(i));
            if (info != null && info.target().equals(target)) n++;
        }
        return n;
    }

    @Test
    void aWantedContractCostsItsEmeraldsAndIsSoldOnlyOnListedStrangers() {
        ServerPlayer buyer = Net.inLobby("wantedBuyer"), target = Net.player("wantedTarget");
        ServerPlayer friend = Net.player("wantedFriendTarget");
        FriendManager.addFriendship(buyer.getUUID(), friend.getUUID());
        // Both players get wanted level 2 so both are listed, but only the friend is the buyer's
        // friend.
        WantedManager.setLevel(SERVER, target.getUUID(), target.getGameProfile().name(), 2);
        WantedManager.setLevel(SERVER, friend.getUUID(), friend.getGameProfile().name(), 2);
        int cost = WantedManager.contractCost();
        // One emerald short of the price.
        Net.give(buyer, new ItemStack(Items.EMERALD, cost - 1));

        // A contract on the buyer's friend is refused as not for sale, even though that player is
        // listed.
        Net.send(buyer, new PlotPurchasePayload(73, friend.getUUID().toString()));
        assertTrue(Net.said(buyer).contains("That contract is no longer for sale."));
        // The stranger's contract is refused for lack of emeralds, quoting the price, and no
        // contract item appears.
        Net.send(buyer, new PlotPurchasePayload(73, target.getUUID().toString()));
        assertTrue(Net.said(buyer).contains("You need " + cost + " emeralds."));
        assertEquals(0, contractsOn(buyer, target.getUUID()));

        Net.give(buyer, new ItemStack(Items.EMERALD, 1));
        // With exactly the price in hand, one contract item is added and every emerald is taken.
        Net.send(buyer, new PlotPurchasePayload(73, target.getUUID().toString()));
        assertEquals(1, contractsOn(buyer, target.getUUID()));
        assertEquals(0, Net.count(buyer, Items.EMERALD));
        assertTrue(Net.said(buyer).contains("Contract taken on " + Net.name("wantedTarget") + "."));
        WantedManager.clear(SERVER, target.getUUID());
        WantedManager.clear(SERVER, friend.getUUID());
    }

    @Test
    void aCapturedHeadPaysForTheLevelItWasTakenAt() {
        ServerPlayer hunter = Net.inLobby("wantedHunter"), victim = Net.player("wantedVictim");
        // The head records its victim and the level 3 it was captured at.
        Net.give(hunter, WantedHead.create(victim, 3));
        // A UUID that does not match the head's victim leaves the head in place and pays nothing.
        Net.send(hunter, new PlotPurchasePayload(74, UUID.randomUUID().toString()));
        assertEquals(1, Net.count(hunter, Items.PLAYER_HEAD), "a head of someone else is not taken");
        assertEquals(0, Net.count(hunter, Items.EMERALD));

        Net.send(hunter, new PlotPurchasePayload(74, victim.getUUID().toString()));
        // The payout comes from the level stored on the head; level 3 pays 150 emeralds and the
        // head is consumed.
        int reward = WantedManager.reward(3);
        assertEquals(150, reward);
        assertEquals(0, Net.count(hunter, Items.PLAYER_HEAD));
        assertEquals(reward, Net.count(hunter, Items.EMERALD));
        assertTrue(Net.said(hunter).contains("Turned in " + Net.name("wantedVictim") + "'s head for " + reward + " emeralds."));
    }

    @Test
    void flagStandRewardsPayBottlesAndFactionPointsOnce() {
        ServerPlayer p = Net.inLobby("flagRewardCollector");
        ModAttachments.get(p).faction = "squid";
        Net.send(p, new PlotPurchasePayload(29, ""));
        assertTrue(Net.said(p).contains("No flag reward to collect right now."));

        // Owed flag rewards live in the RaidData of the overworld raid map, keyed by the player's
        // UUID string.
        ServerLevel raid = SERVER.getLevel(ModDimensions.raidLevelKey(RaidMapRegistry.OVERWORLD_ID));
        // An owed amount of 2 pays 4 bottles and 20 faction points, so each owed unit gives 2
        // bottles and 10 points to the player's faction.
        RaidData.get(raid).setFlagRewardOwed(Map.of(p.getUUID().toString(), 2));
        // The faction score is read before collecting so the gain can be checked as an exact
        // difference.
        long score = FactionScoreData.get(SERVER).scoreOf(Faction.SQUID);
        Net.send(p, new PlotPurchasePayload(29, ""));
        assertEquals(4, Net.count(p, Items.EXPERIENCE_BOTTLE));
        assertEquals(score + 20, FactionScoreData.get(SERVER).scoreOf(Faction.SQUID));
        assertEquals(0, FlagStands.pendingReward(p));
        assertTrue(Net.said(p).contains("Collected 4 Bottle o' Enchanting and 20 faction points!"));
        // The owed amount was cleared, so a second collection adds no bottles.
        Net.send(p, new PlotPurchasePayload(29, ""));
        assertEquals(4, Net.count(p, Items.EXPERIENCE_BOTTLE));
    }
}
