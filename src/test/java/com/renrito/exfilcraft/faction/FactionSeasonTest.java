package com.renrito.exfilcraft.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.PlotPurchasePayload;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Faction points, bounty collectible turn-ins (shop action 35) and season objectives and their rewards (72, 81). */
class FactionSeasonTest {
    private static final MinecraftServer SERVER = Net.host().server();

    private static ServerPlayer member(String name, Faction f) {
        ServerPlayer p = Net.inLobby(name);
        ModAttachments.get(p).faction = f.id();
        return p;
    }

    @Test
    void pointsCountOnlyWhenPositiveAndCreditTheDonor() {
        ServerPlayer p = member("factionPoints", Faction.COW);
        long score = FactionScoreData.get(SERVER).scoreOf(Faction.COW);
        FactionPoints.add(SERVER, Faction.COW, 0, p);
        FactionPoints.add(SERVER, Faction.COW, -5, p);
        FactionPoints.add(SERVER, null, 9, p);
        assertEquals(score, FactionScoreData.get(SERVER).scoreOf(Faction.COW));
        FactionPoints.add(SERVER, Faction.COW, 7, p);
        assertEquals(score + 7, FactionScoreData.get(SERVER).scoreOf(Faction.COW));
        FactionDonationData donors = FactionDonationData.get(SERVER);
        assertEquals(7, donors.totalFor(p.getUUID()));
        assertEquals(7, donors.seasonFor(p.getUUID()));
        assertEquals("cow", donors.factionOf(p.getUUID().toString()));
        FactionPoints.add(SERVER, Faction.COW, 1000, null);
        assertEquals(score + 1007, FactionScoreData.get(SERVER).scoreOf(Faction.COW), "no player: score only");
        assertEquals(7, donors.totalFor(p.getUUID()));
    }

    @Test
    void collectiblesTurnInPaysBountyRatesAndFillsTheSupplyRun() {
        FactionBountyData bounty = FactionBountyData.get(SERVER);
        long now = SERVER.overworld().getGameTime();
        bounty.reroll(RandomSource.create(7), now, f -> 1.0);
        Faction f = Faction.WOLF;
        FactionCollectible wanted = bounty.forFaction(f);
        FactionCollectible plain = java.util.Arrays.stream(FactionCollectible.values())
                .filter(c -> c != wanted && c != bounty.previousFor(f)).findFirst().orElseThrow();
        ServerPlayer p = member("factionTurnIn", f);
        FactionSeasonData season = FactionSeasonData.get(SERVER);
        int wantedBefore = season.count(f, wanted);
        long score = FactionScoreData.get(SERVER).scoreOf(f);

        Net.give(p, FactionCollectibles.mint(wanted, 9));
        Net.give(p, FactionCollectibles.mint(plain, 3));
        Net.send(p, new PlotPurchasePayload(35, ""));
        assertEquals(0, Net.count(p, wanted.item()));
        assertEquals(0, Net.count(p, plain.item()));
        long points = 9L * ExfilCraftConfig.FACTION_BOUNTY_POINTS.get() + 3L * ExfilCraftConfig.FACTION_BOUNTY_PLAIN_POINTS.get();
        assertEquals(score + points, FactionScoreData.get(SERVER).scoreOf(f));
        assertEquals(9 / ExfilCraftConfig.FACTION_BOUNTY_BOTTLE_PER_ITEMS.get(), Net.count(p, Items.EXPERIENCE_BOTTLE),
                "bottles come from bountied items only");
        assertEquals(wantedBefore + 9, season.count(f, wanted));

        ServerPlayer loner = Net.inLobby("factionTurnInLoner");
        Net.give(loner, FactionCollectibles.mint(wanted, 2));
        Net.send(loner, new PlotPurchasePayload(35, ""));
        assertEquals(2, Net.count(loner, wanted.item()), "no faction, nothing taken");
    }

    @Test
    void seasonObjectivesCapAtTheirTargetAndAnnounceOnce() {
        Faction f = Faction.PIG;
        FactionSeasonObjective obj = FactionSeasonObjective.FLAG_STANDS;
        FactionSeasonData season = FactionSeasonData.get(SERVER);
        int left = obj.target() - season.count(f, obj.id());
        assertFalse(FactionSeasonProgress.add(SERVER, f, obj, left - 1));
        assertFalse(season.isObjectiveComplete(f, obj));
        assertTrue(FactionSeasonProgress.add(SERVER, f, obj, 5), "the completing add announces");
        assertEquals(obj.target(), season.count(f, obj.id()), "counts stop at the target");
        assertFalse(FactionSeasonProgress.add(SERVER, f, obj, 1));
    }

    @Test
    void aCompletedObjectivePaysEachMemberOnceThenOffersPicks() {
        Faction f = Faction.SQUID;
        FactionSeasonObjective obj = FactionSeasonObjective.PILLAGERS;
        ServerPlayer p = member("factionSeasonClaim", f);
        Net.send(p, new PlotPurchasePayload(72, obj.id()));
        assertEquals(0, Net.count(p, Items.EMERALD), "not completed yet");

        FactionSeasonProgress.add(SERVER, f, obj, obj.target());
        Net.send(p, new PlotPurchasePayload(72, obj.id()));
        assertEquals(ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get(), Net.count(p, Items.EMERALD));
        assertEquals(ExfilCraftConfig.FACTION_SEASON_REWARD_BOTTLES.get(), Net.count(p, Items.EXPERIENCE_BOTTLE));
        Net.send(p, new PlotPurchasePayload(72, obj.id()));
        assertEquals(ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get(), Net.count(p, Items.EMERALD), "claimed once");

        ServerPlayer other = member("factionSeasonClaimOther", Faction.RABBIT);
        Net.send(other, new PlotPurchasePayload(72, obj.id()));
        assertEquals(0, Net.count(other, Items.EMERALD), "another faction's objective");

        List<ItemStack> picks = SeasonRewardData.get(SERVER).choices(p.getUUID(), obj);
        assertEquals(3, picks.size());
        ItemStack first = picks.get(0).copy();
        int held = Net.count(p, first.getItem());
        Net.send(p, new PlotPurchasePayload(81, obj.id() + ":" + picks.size()));
        Net.send(p, new PlotPurchasePayload(81, obj.id() + ":0"));
        assertEquals(held + 1, Net.count(p, first.getItem()));
        assertTrue(Net.said(p).contains("You took " + first.getHoverName().getString() + " for " + obj.displayName() + "."),
                "the message names the item taken: " + Net.said(p));
        assertTrue(SeasonRewardData.get(SERVER).choices(p.getUUID(), obj).isEmpty(), "one pick only");
    }

    @Test
    void aMemberWhoClaimedLastSeasonIsPaidAgainWhenTheFactionCompletesItThisSeason() {
        while (SERVER.getTickCount() % 1200 != 0) SERVER.tickServer(() -> true); // the month check runs every 1200th tick only
        FactionSeasonData data = FactionSeasonData.get(SERVER);
        int month = FactionSeason.currentOrdinal();
        Faction f = Faction.TURTLE;
        FactionSeasonObjective obj = FactionSeasonObjective.FLAG_STANDS;
        int paid = ExfilCraftConfig.FACTION_SEASON_REWARD_EMERALDS.get();
        try {
            data.rollTo(month - 1);
            ServerPlayer p = member("factionReclaim", f);
            FactionSeasonProgress.add(SERVER, f, obj, obj.target());
            Net.send(p, new PlotPurchasePayload(72, obj.id()));
            assertEquals(paid, Net.count(p, Items.EMERALD));
            FactionSeason.tick(SERVER);
            FactionSeasonProgress.add(SERVER, f, obj, obj.target());
            Net.send(p, new PlotPurchasePayload(72, obj.id()));
            assertEquals(2 * paid, Net.count(p, Items.EMERALD), "this season's completion pays again");
        } finally {
            data.rollTo(month);
        }
    }

    @Test
    void aNewMonthWipesScoresAndProgressWhileLastSeasonsRewardStaysClaimableOneMoreSeason() {
        while (SERVER.getTickCount() % 1200 != 0) SERVER.tickServer(() -> true); // the month check runs every 1200th tick only
        FactionSeasonData data = FactionSeasonData.get(SERVER);
        int month = FactionSeason.currentOrdinal();
        Faction f = Faction.CHICKEN;
        FactionSeasonObjective obj = FactionSeasonObjective.FLAG_STANDS;
        try {
            data.rollTo(month - 1);
            ServerPlayer p = member("factionRollover", f);
            FactionPoints.add(SERVER, f, 50, p);
            FactionSeasonProgress.add(SERVER, f, obj, obj.target());
            FactionSeason.tick(SERVER);
            assertEquals(month, data.season());
            assertEquals(0, FactionScoreData.get(SERVER).scoreOf(f));
            assertEquals(0, FactionDonationData.get(SERVER).seasonFor(p.getUUID()));
            assertEquals(50, FactionDonationData.get(SERVER).totalFor(p.getUUID()), "lifetime stays");
            assertEquals(0, data.count(f, obj.id()));
            assertTrue(Net.said(p).contains("A new faction season has begun"));
            assertTrue(data.claimable(f, obj, p.getUUID()), "last season's completion is still paid out");
            data.rollTo(month + 1);
            assertFalse(data.claimable(f, obj, p.getUUID()), "but not two seasons on");
        } finally {
            data.rollTo(month);
        }
    }
}
