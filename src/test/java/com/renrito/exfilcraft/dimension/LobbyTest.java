/*
 * Checks the lobby dimension on the shared host: what server start leaves in place, how players
 * enter, the operator rebuild command and raw template stamping. The lobby is looked up by key on
 * every use because the rebuild test swaps in a new level object. Build status is read back from
 * LobbyBuildData stored on the server.
 */
package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.repair.RepairsmithManager;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The lobby dimension built at server start, entering it and rebuilding it. */
class LobbyTest {
    private final Host host = Host.shared();

    private ServerLevel lobby() {
        return host.server().getLevel(ModDimensions.lobbyLevelKey());
    }

    @Test
    void serverStartBuildsAndRecordsTheLobby() {
        ServerLevel lobby = lobby();
        assertNotNull(lobby, "exfilcraft:lobby is created on ServerStartedEvent");
        LobbyBuildData build = LobbyBuildData.get(host.server());
        assertTrue(build.built());
        // stale compares the recorded build with the active seed and the configured platform
        // height. False means no rebuild is due.
        assertFalse(build.stale(LobbyManager.activeSeed(), ExfilCraftConfig.LOBBY_PLATFORM_Y.get()));
        // The world border is two blocks smaller than the configured map size, compared within
        // 0.001 because the size is a double.
        assertEquals(ExfilCraftConfig.LOBBY_MAP_SIZE.get() - 2, lobby.getWorldBorder().getSize(), 0.001);
        assertSame(lobby, LobbyManager.getOrCreateLevel(host.server()), "a live lobby is reused");
    }

    @Test
    void theLobbyBuiltAtBootSpawnsItsVendorsFromItsSigns() {
        ServerLevel lobby = lobby();
        // Collects villagers in the spawn block's box grown by 24 blocks on each side.
        List<Villager> folk = lobby.getEntitiesOfClass(Villager.class, new AABB(LobbyManager.spawnPos()).inflate(24));
        assertEquals(1, folk.stream().filter(LobbyVillagers::isFactionOfficer).count(), "the faction officer");
        assertEquals(1, folk.stream().filter(RepairsmithManager::isRepairsmith).count(), "the repairsmith");
        // Each bench scope needs exactly one villager whose quest actor id matches that bench.
        for (BenchScope bench : BenchScope.values()) {
            assertEquals(1, folk.stream().filter(v -> bench.actorId().equals(QuestActors.idOf(v))).count(),
                    "the " + bench.label() + " behind its bench");
        }
        // Chunks -2 to 1 on both axes, a 4x4 block around the origin, must hold no sign block
        // entities once the build has used them up.
        for (int cx = -2; cx <= 1; cx++) {
            for (int cz = -2; cz <= 1; cz++) {
                assertFalse(lobby.blockEntitiesIn(cx, cz).values().stream().anyMatch(be -> be instanceof SignBlockEntity),
                        "the center, spawn and vendor signs are consumed");
            }
        }
    }

    @Test
    void enterPutsThePlayerOnTheLobbySpawn() {
        ServerPlayer player = host.login("enterLobbySpawn", false);
        LobbyManager.enter(player);
        assertSame(lobby(), player.level());
        assertEquals(LobbyManager.spawnPos(), player.blockPosition());
        // Yaw is compared within 0.001.
        assertEquals(LobbyManager.spawnYaw(), player.getYRot(), 0.001f);
    }

    @Test
    void rebuildIsForOperatorsAndBringsPlayersBack() {
        ServerPlayer guest = host.login("lobbyRebuildGuest", false);
        ServerLevel before = lobby();
        // The guest's rebuild returns 0 and the same level object stays.
        assertEquals(0, host.run(guest, "exfilcraft lobby rebuild"));
        assertSame(before, lobby());
        ServerPlayer op = host.login("lobbyRebuildOp", true);
        // The operator is placed in the lobby first, so the rebuild has a player to evict and
        // bring back.
        LobbyManager.enter(op);
        assertEquals(1, host.run(op, "exfilcraft lobby rebuild"));
        assertNotSame(before, lobby(), "a fresh lobby level");
        assertSame(lobby(), op.level(), "the evicted player is put back");
        assertTrue(LobbyBuildData.get(host.server()).built());
    }

    @Test
    void authorsCanStampTheLobbyTemplateRaw() {
        ServerPlayer guest = host.login("structuresGuest", false);
        // A guest cannot run the author command.
        assertEquals(0, host.run(guest, "exfilcraft structures author " + LobbyManager.templateName()));
        assertTrue(LobbyManager.templateFileNames().contains(LobbyManager.templateName()), "seeded village template");
        // A fresh level under a test id, so the stamp lands on empty ground.
        ServerLevel level = new ServerLevel(host.server(), net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("exfilcraft", "test/lobby_stamp")));
        // spawnRaw returns the box the stamped template covers.
        var box = LobbyManager.spawnRaw(level, new net.minecraft.core.BlockPos(0, 64, 0));
        assertNotNull(box);
        // Counts non-air blocks in that box. More than 100 shows the template's blocks were
        // placed.
        long solid = net.minecraft.core.BlockPos.betweenClosedStream(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()).filter(p -> !level.getBlockState(p).isAir()).count();
        assertTrue(solid > 100, "template blocks placed: " + solid);
    }
}
