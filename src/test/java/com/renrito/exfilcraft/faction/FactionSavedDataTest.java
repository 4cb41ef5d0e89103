/*
 * Round-trips FactionDonationData and FactionSeasonData through their CODEC fields to JSON and
 * back, and parses hand-written JSON in older save shapes to check that it still loads. The codec
 * helper reads a static field named CODEC by reflection, so each type must declare one itself.
 * Net.host() runs in a static block, so the host is started before any codec is used.
 */
package com.renrito.exfilcraft.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.network.Net;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** What a restart reads back of the donor board and the season ledger, including their older save shapes. */
class FactionSavedDataTest {
    static {
        Net.host();
    }

    @SuppressWarnings("unchecked")
    private static <T> Codec<T> codec(Class<T> type) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on the class itself, not inherited ones.
        Field f = type.getDeclaredField("CODEC");
        f.setAccessible(true);
        // Passing null to get reads a static field. The unchecked cast to Codec<T> is what the
        // suppressed warning covers.
        return (Codec<T>) f.get(null);
    }

    private static <T> T roundTrip(Class<T> type, T value) throws ReflectiveOperationException {
        // getOrThrow throws on any encode or parse error, so a faulty codec fails the test instead
        // of yielding a partial value.
        JsonElement json = codec(type).encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return codec(type).parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    @Test
    void theDonorBoardKeepsLifetimeSeasonLevelsAndFactionAndReadsTheBareTotalsShape() throws ReflectiveOperationException {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        FactionDonationData d = new FactionDonationData();
        d.addDonation(a, 30, "cow");
        d.addDonation(b, 50, "pig");
        d.addLevels(a, 10);
        // clearSeason zeroes season amounts but keeps lifetime ones. For a, 30 is followed by 5
        // more, giving lifetime 35 and season 5. b keeps lifetime 50 with season 0.
        d.clearSeason();
        d.addDonation(a, 5, "sheep");
        FactionDonationData back = roundTrip(FactionDonationData.class, d);
        assertEquals(35, back.totalFor(a));
        assertEquals(5, back.seasonFor(a));
        assertEquals(0, back.seasonFor(b));
        assertEquals(10, back.levelsFor(a));
        // The recorded faction follows a's latest donation, sheep, not the earlier cow.
        assertEquals("sheep", back.factionOf(a.toString()));
        // b leads with a lifetime 50 against a's 35. By season, a would lead 5 to 0, so the board
        // ranks by lifetime totals.
        assertEquals(b.toString(), back.topDonors(1).get(0).getKey());

        // The bare shape maps UUID to a number only. It reads back as a lifetime total of 12 with
        // no season amount.
        FactionDonationData legacy = codec(FactionDonationData.class).parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"" + a + "\": 12}")).getOrThrow();
        assertEquals(12, legacy.totalFor(a));
        assertEquals(0, legacy.seasonFor(a));
    }

    @Test
    void theSeasonLedgerKeepsCountsCompletionsAndClaimsAndMigratesTheOldCollectiblesStamps()
            throws ReflectiveOperationException {
        UUID p = UUID.randomUUID();
        FactionSeasonData s = new FactionSeasonData();
        s.rollTo(40);
        FactionSeasonObjective pillagers = FactionSeasonObjective.PILLAGERS;
        // Adding the objective's full target marks it complete in season 40, which makes it
        // claimable.
        s.add(Faction.WOLF, pillagers, pillagers.target());
        s.add(Faction.WOLF, FactionCollectible.STURDY_BONES, 3);
        FactionSeasonData back = roundTrip(FactionSeasonData.class, s);
        assertEquals(40, back.season());
        assertEquals(3, back.count(Faction.WOLF, FactionCollectible.STURDY_BONES));
        assertTrue(back.isObjectiveComplete(Faction.WOLF, pillagers));
        assertEquals(40, back.completedSeason(Faction.WOLF, pillagers));
        assertTrue(back.claimable(Faction.WOLF, pillagers, p));
        back.markClaimed(Faction.WOLF, pillagers, p);
        assertFalse(roundTrip(FactionSeasonData.class, back).claimable(Faction.WOLF, pillagers, p), "claimed stays claimed");

        // In the old shape, completion and claims are keyed by faction and by player without an
        // objective. They load as the COLLECTIBLES objective: p counts as having claimed season 7,
        // and any other player can still claim it.
        FactionSeasonData old = codec(FactionSeasonData.class).parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"season\": 7, \"completed\": {\"pig\": 7}, \"claimed\": {\"" + p + "\": 7}}")).getOrThrow();
        assertEquals(7, old.completedSeason(Faction.PIG, FactionSeasonObjective.COLLECTIBLES));
        assertFalse(old.claimable(Faction.PIG, FactionSeasonObjective.COLLECTIBLES, p));
        assertTrue(old.claimable(Faction.PIG, FactionSeasonObjective.COLLECTIBLES, UUID.randomUUID()));
    }
}
