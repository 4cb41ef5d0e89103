/*
 * Exercises FactionBountyData's window rolls and the grace period in which the previous window's
 * bounty still pays full rate. Both tests use the one bounty record of the shared server, so every
 * reroll replaces the state other tests saw. twoWindows retries seeds until COW's previous and
 * current bounties differ. turnIn measures COW's score change from handing a member two minted
 * collectibles and sending shop action 35.
 */
package com.renrito.exfilcraft.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.PlotPurchasePayload;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** Bounty windows: distinct collectibles per faction, and last window's bounty still paid in full through the grace. */
class FactionBountyGraceTest {
    /**
     * The host server is shared by every test, so bounty, score and season data carry over between
     * them.
     */
    private static final MinecraftServer SERVER = Net.host().server();

    /** Rolls two windows, the second at {@code secondAt}, seeded so COW's bounty changes between them. */
    private static FactionBountyData twoWindows(long secondAt) {
        FactionBountyData bounty = FactionBountyData.get(SERVER);
        // Seeds are tried in turn until COW gets different collectibles in the two rolls. If both
        // windows gave the same one, the old bounty would still be current and the grace rate
        // could not be told apart from the normal bounty rate.
        for (long seed = 1; ; seed++) {
            // The first roll is placed ten ticks before secondAt, so the second roll becomes the
            // current window and the first one's picks become the previous ones. A chance of 1.0
            // gives every faction a bounty.
            bounty.reroll(RandomSource.create(seed), secondAt - 10, f -> 1.0);
            bounty.reroll(RandomSource.create(seed * 31), secondAt, f -> 1.0);
            if (bounty.previousFor(Faction.COW) != bounty.forFaction(Faction.COW)) return bounty;
        }
    }

    private static long turnIn(String name, FactionCollectible c) {
        ServerPlayer p = Net.inLobby(name);
        ModAttachments.get(p).faction = Faction.COW.id();
        // The score is read before and after the turn-in, so the result is the gain from this
        // turn-in alone, whatever earlier tests left behind.
        long before = FactionScoreData.get(SERVER).scoreOf(Faction.COW);
        Net.give(p, FactionCollectibles.mint(c, 2));
        Net.send(p, new PlotPurchasePayload(35, ""));
        return FactionScoreData.get(SERVER).scoreOf(Faction.COW) - before;
    }

    @Test
    void eachFactionGetsItsOwnCollectibleAndNoneWhenTheChanceIsNil() {
        FactionBountyData bounty = FactionBountyData.get(SERVER);
        int window = bounty.windowId();
        bounty.reroll(RandomSource.create(5), 0, f -> 1.0);
        Set<FactionCollectible> seen = EnumSet.noneOf(FactionCollectible.class);
        for (Faction f : Faction.values()) assertTrue(seen.add(bounty.forFaction(f)), "distinct per faction");
        bounty.ensureRolled(RandomSource.create(6), 0, f -> 1.0);
        // The reroll opened one window, and ensureRolled must not open another while a roll
        // exists, so the id is exactly window + 1.
        assertEquals(window + 1, bounty.windowId(), "already rolled: no new window");
        // A chance of 0.0 leaves every faction without a bounty but still opens a window, giving
        // window + 2.
        bounty.reroll(RandomSource.create(7), 0, f -> 0.0);
        for (Faction f : Faction.values()) assertNull(bounty.forFaction(f));
        assertEquals(window + 2, bounty.windowId());
        // A full roll is restored so that later tests find a bounty for each faction.
        bounty.reroll(RandomSource.create(8), 0, f -> 1.0);
    }

    @Test
    void lastWindowsBountyPaysFullRatesOnlyThroughTheGrace() {
        long now = SERVER.overworld().getGameTime();
        long grace = FactionCollectibles.graceTicks();
        // The second window opens at the current time, so the grace has only just begun and two
        // old items pay twice the full bounty rate.
        FactionCollectible old = twoWindows(now).previousFor(Faction.COW);
        assertEquals(2L * ExfilCraftConfig.FACTION_BOUNTY_POINTS.get(), turnIn("bountyGraceIn", old));

        // The second window is set grace + 1 ticks in the past, which puts now one tick beyond the
        // grace, so the old item pays only the plain rate.
        old = twoWindows(now - grace - 1).previousFor(Faction.COW);
        assertEquals(2L * ExfilCraftConfig.FACTION_BOUNTY_PLAIN_POINTS.get(), turnIn("bountyGraceOut", old),
                "past the grace it is a plain collectible");
    }
}
