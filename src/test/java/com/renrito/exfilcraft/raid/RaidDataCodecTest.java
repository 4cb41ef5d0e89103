/*
 * Exercises RaidData's persisted codec through Gson JSON with JsonOps, reading the codec by
 * reflection from the class's private static CODEC field. One test sets every field to a
 * non-default value and expects an encode then parse to give each back. Another parses a
 * hand-written older save and expects defaults for the fields it lacks. It also expects a retired
 * phase name to map to SUFFOCATION, an unknown one to map to OPEN, and the decoded lists to still
 * accept writes. The last test expects a save with no zones to be rejected.
 */
package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ActivationState;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The raid's saved state (RaidData's codec): what a server restart mid-raid reads back. */
class RaidDataCodecTest {
    static {
        // Starts the shared host when the class loads, before any test touches the codec.
        Host.shared();
    }

    @SuppressWarnings("unchecked")
    private static Codec<RaidData> codec() throws ReflectiveOperationException {
        // The field is private, so getDeclaredField plus setAccessible is needed to read it.
        // get(null) works because the field is static, and the unchecked cast is why the method
        // carries the suppression.
        Field f = RaidData.class.getDeclaredField("CODEC");
        f.setAccessible(true);
        return (Codec<RaidData>) f.get(null);
    }

    private static RaidData decode(String json) throws ReflectiveOperationException {
        // getOrThrow turns a parse error into an exception, so a bad fixture fails the test
        // instead of giving back a partial object.
        return codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    @Test
    void midRaidStateSurvivesARoundTrip() throws ReflectiveOperationException {
        RaidData d = new RaidData();
        d.setPhase(RaidPhase.SUFFOCATION);
        d.setElapsedTicks(36_123);
        d.setSuffocationTicks(57);
        d.setVisitedSinceReset(true);
        // Only the first zone gets an explicit activation (ACTIVE with 44), so the zone equality
        // check below covers both a set and a default activation.
        d.setZones(List.of(new RaidZone(1, 70, -3, 9000, true).withActivation(ActivationState.ACTIVE, 44),
                new RaidZone(-500, 64, 12, 36000, false)));
        d.setTunnels(List.of(new Tunnel(5, 60, 5, ActivationState.ARMING.ordinal(), 12)));
        d.setOrigin(-4096, 2048);
        // One increment from a new RaidData; the round trip is expected to read back 1.
        d.incrementResetSalt();
        d.setVillagerWindow(7);
        d.setDefeatedBunkers(List.of(2, 0));
        d.setCenterGraceRaids(3);
        d.setWantedRaiderSeen(true);
        d.setDeepDarkBorderHalf(300);
        d.setArmedMimics(List.of(123456789L));
        String who = UUID.randomUUID().toString();
        d.setDiscoveries(Map.of(who, List.of(11L, 22L)));
        // Stored under the long key 42, but it is read back below under the string "42", so the
        // planter map comes out of the codec keyed by the decimal string.
        d.putFlagPlanter(42L, who);

        JsonElement json = codec().encodeStart(JsonOps.INSTANCE, d).getOrThrow();
        RaidData back = codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(RaidPhase.SUFFOCATION, back.phase());
        assertEquals(36_123, back.elapsedTicks());
        assertEquals(57, back.suffocationTicks());
        assertTrue(back.visitedSinceReset());
        assertEquals(d.zones(), back.zones());
        assertEquals(d.tunnels(), back.tunnels());
        assertEquals(-4096, back.originX());
        assertEquals(2048, back.originZ());
        assertEquals(1, back.resetSalt());
        assertEquals(7, back.villagerWindow());
        assertEquals(List.of(2, 0), back.defeatedBunkers());
        assertEquals(3, back.centerGraceRaids());
        assertTrue(back.wantedRaiderSeen());
        assertEquals(300, back.deepDarkBorderHalf());
        assertEquals(List.of(123456789L), back.armedMimics());
        assertTrue(back.hasDiscovery(UUID.fromString(who), 22L));
        assertEquals(who, back.flagPlanters().get("42"));
    }

    @Test
    void olderSavesDecodeWithDefaultsAndRetiredPhaseNames() throws ReflectiveOperationException {
        // Carries only a phase, the elapsed ticks and one zone without an activation. Everything
        // the assertions check beyond those must come from defaults.
        RaidData old = decode("{\"phase\":\"BLEEDOUT\",\"elapsedTicks\":5,"
                + "\"zones\":[{\"x\":1,\"y\":2,\"z\":3,\"deadlineTicks\":400,\"open\":true}]}");
        assertEquals(RaidPhase.SUFFOCATION, old.phase());
        assertEquals(ActivationState.OFF, old.zones().get(0).activation());
        assertFalse(old.hasOrigin());
        assertFalse(old.visitedSinceReset());
        assertNull(old.deepDarkCityPortal());
        // A phase name the enum does not know decodes to OPEN rather than failing the whole save.
        assertEquals(RaidPhase.OPEN, decode("{\"phase\":\"SOMETHING_NEW\",\"elapsedTicks\":0,\"zones\":[]}").phase());
        // Writing through setZone after decoding would fail if the decoded zone list were
        // immutable, which is what this checks.
        old.setZone(0, old.zones().get(0).withOpen(false));
        assertFalse(old.zones().get(0).open(), "decoded lists stay writable");
    }

    @Test
    void aSaveWithoutItsZonesIsRejected() throws ReflectiveOperationException {
        JsonObject noZones = JsonParser.parseString("{\"phase\":\"OPEN\",\"elapsedTicks\":0}").getAsJsonObject();
        // Unlike the defaulted fields, zones is required: the result is an error, which is checked
        // with isError instead of being thrown.
        assertTrue(codec().parse(JsonOps.INSTANCE, noZones).isError());
    }
}
