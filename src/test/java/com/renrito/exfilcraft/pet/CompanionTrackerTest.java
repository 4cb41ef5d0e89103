package com.renrito.exfilcraft.pet;

import static com.renrito.exfilcraft.RegistryAreaWorld.levelOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** The saved record of companions left in raid maps: noted, moved, owed and forgotten. */
class CompanionTrackerTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static Animal cow(ServerLevel level, double x, double z) {
        Animal cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(cow);
        return cow;
    }

    @Test
    void companionsAreNotedOnlyInRaidMapsAndFollowTheirMoves(TestInfo info) {
        ServerPlayer owner = host.login(info.getTestMethod().get().getName(), false);
        ServerLevel overworld = host.server().overworld();
        owner.teleportTo(overworld, 0.5, 64, 0.5, java.util.Set.of(), 0f, 0f, true);
        Animal homeCow = cow(overworld, 3, 3);
        CompanionTracker.note(owner, homeCow);
        assertFalse(CompanionTracker.isTracked(host.server(), homeCow.getUUID()));

        ServerLevel raid = levelOf(ModDimensions.raidLevelKey("end"));
        owner.teleportTo(raid, 0.5, 64, 0.5, java.util.Set.of(), 0f, 0f, true);
        Animal cow = cow(raid, 10, 20);
        CompanionTracker.note(owner, cow);
        assertTrue(CompanionTracker.isTracked(host.server(), cow.getUUID()));
        assertEquals(owner.getUUID(), CompanionTracker.ownerOf(host.server(), cow.getUUID()));
        cow.teleportTo(40.5, 70, 50.5);
        CompanionTracker.moved(raid, cow);
        List<CompanionTracker.Seen> seen = CompanionTracker.recordsFor(raid, owner.getUUID());
        assertEquals(1, seen.size());
        assertEquals("end", seen.get(0).mapId());
        assertEquals(40, seen.get(0).x());
        assertEquals(70, seen.get(0).y());
        assertFalse(seen.get(0).mini());
        CompanionTracker.note(owner, cow);
        assertEquals(1, CompanionTracker.recordsFor(raid, owner.getUUID()).size(), "noted once");
        assertEquals(List.of(owner.getUUID()), CompanionTracker.trackedOwners(host.server(), "end"));
        assertEquals(List.of(), CompanionTracker.recordsFor(levelOf(ModDimensions.raidLevelKey("nether")), owner.getUUID()));
    }

    @Test
    void owedCompanionsSurviveForgetUnlessOwedAndClearingTheMapDropsThem(TestInfo info) {
        ServerPlayer owner = host.login(info.getTestMethod().get().getName(), false);
        ServerLevel raid = levelOf(ModDimensions.raidLevelKey("deepdark"));
        owner.teleportTo(raid, 0.5, 64, 0.5, java.util.Set.of(), 0f, 0f, true);
        Animal owed = cow(raid, 1, 1);
        CompanionTracker.note(owner, owed);
        CompanionTracker.markOwed(raid, owner.getUUID());
        Animal later = cow(raid, 2, 2);
        CompanionTracker.note(owner, later);
        assertEquals(List.of(owner.getUUID()), CompanionTracker.owedOwners(host.server(), "deepdark"));
        CompanionTracker.forgetUnlessOwed(host.server(), owed.getUUID());
        CompanionTracker.forgetUnlessOwed(host.server(), later.getUUID());
        assertTrue(CompanionTracker.isTracked(host.server(), owed.getUUID()));
        assertFalse(CompanionTracker.isTracked(host.server(), later.getUUID()));
        CompanionTracker.forget(host.server(), owed.getUUID());
        assertNull(CompanionTracker.ownerOf(host.server(), owed.getUUID()));
        CompanionTracker.note(owner, later);
        CompanionTracker.clearMap(host.server(), "deepdark");
        assertFalse(CompanionTracker.isTracked(host.server(), later.getUUID()));
    }

    @Test
    void aSavedRecordWithoutItsFlagsLoadsAsNotMiniAndNotOwed() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        JsonObject json = JsonParser.parseString("{\"owner\":\"" + a + "\",\"entity\":\"" + b
                + "\",\"mapId\":\"alpha\",\"x\":1,\"y\":2,\"z\":-3}").getAsJsonObject();
        CompanionTracker.Seen seen = CompanionTracker.Seen.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(new CompanionTracker.Seen(a, b, "alpha", 1, 2, -3, false, false), seen);
        CompanionTracker.Seen flagged = new CompanionTracker.Seen(a, b, "alpha", 1, 2, -3, true, true);
        assertEquals(flagged, CompanionTracker.Seen.CODEC.parse(JsonOps.INSTANCE,
                CompanionTracker.Seen.CODEC.encodeStart(JsonOps.INSTANCE, flagged).getOrThrow()).getOrThrow());
        assertTrue(CompanionTracker.Seen.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"owner\":\"" + a + "\"}")).error().isPresent());
    }
}
