package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.RandomState;
import org.junit.jupiter.api.Test;

/**
 * The dimension jobs around the homes and the lobby that run on their own: template levels, the structure-free
 * generator, home prewarming, lobby upkeep, the trader talk lock, resident adoption and the biome map colours.
 */
class DimensionUpkeepTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    private ServerLevel home(ServerPlayer player) {
        return server.getLevel(ModDimensions.homeLevelKey(player.getUUID()));
    }

    @Test
    void templateLevelIsItsOwnDimensionThatKeepsNoTime() {
        ServerLevel template = RaidDimensionManager.getOrCreateTemplateLevel(server, ModDimensions.DEEP_DARK_MAP_ID);
        assertEquals(ModDimensions.templateLevelKey("deepdark"), template.dimension());
        assertFalse(ModDimensions.isRaidLevel(template.dimension()));
        assertTrue(server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM).containsKey(ModDimensions.templateStemKey("deepdark")));
        assertSame(template, RaidDimensionManager.getOrCreateTemplateLevel(server, "deepdark"));
        host.tick();
        assertEquals(server.overworld().getDayTime(), template.getDayTime(), "a template keeps no time of its own");
        assertThrows(IllegalArgumentException.class, () -> RaidDimensionManager.getOrCreateTemplateLevel(server, "atlantis"));
    }

    @Test
    void homesAndTheLobbyGenerateWithoutStructures() {
        ServerPlayer player = host.login("noStructureHome", false);
        for (var stem : java.util.List.of(ModDimensions.homeStemKey(player.getUUID()), ModDimensions.lobbyStemKey())) {
            ChunkGenerator gen = server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM).getValue(stem).generator();
            NoStructureChunkGenerator noStructures = assertInstanceOf(NoStructureChunkGenerator.class, gen, stem.toString());
            var state = noStructures.createState(null, RandomState.create(noStructures.generatorSettings().value(), null, 1L), 1L);
            assertTrue(state.getPlacementsForStructure(DeepDarkStructures.giantHolder()).isEmpty(), "no placements");
            var ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
            var back = ChunkGenerator.CODEC.parse(ops, ChunkGenerator.CODEC.encodeStart(ops, gen).getOrThrow()).getOrThrow();
            assertInstanceOf(NoStructureChunkGenerator.class, back, "exfilcraft:no_structure survives its codec");
        }
    }

    @Test
    void prewarmTicketsTheArrivalChunkOnceAndReleaseDropsIt() {
        ServerPlayer player = host.login("prewarmHomeCol", false);
        ServerLevel home = home(player);
        PlayerHomeData data = ModAttachments.get(player);
        ChunkPos spawnChunk = new ChunkPos(data.plotOriginX(0) >> 4, data.plotOriginZ(0) >> 4);
        int before = home.getChunkSource().getTicketCount(spawnChunk);
        HomeDimensionManager.prewarmHomeSpawn(server, player.getUUID());
        HomeDimensionManager.prewarmHomeSpawn(server, player.getUUID()); // debounced
        assertEquals(before + 1, home.getChunkSource().getTicketCount(spawnChunk));
        HomeDimensionManager.releaseHomeWarm(server, player.getUUID());
        assertEquals(before, home.getChunkSource().getTicketCount(spawnChunk));
    }

    @Test
    void lobbyUpkeepCatchesFallersAndSendsPortalStandersHome() {
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        ServerPlayer player = host.login("lobbyFaller", false);
        LobbyManager.enter(player);
        player.teleportTo(lobby, LobbyManager.spawnPos().getX() + 0.5, lobby.getMinY() + 1, LobbyManager.spawnPos().getZ() + 0.5,
                Set.of(), 0f, 0f, false);
        host.tick();
        assertSame(lobby, player.level());
        assertEquals(LobbyManager.spawnPos(), player.blockPosition(), "recovered to the lobby spawn");
        assertTrue(lobby.getChunkSource().getTicketCount(LobbyManager.marketCenterChunk()) > 0, "market ticket held");

        BlockPos portal = LobbyManager.spawnPos().offset(3, 0, 3);
        lobby.setBlock(portal, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 2);
        player.teleportTo(lobby, portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5, Set.of(), 0f, 0f, false);
        host.tick();
        assertEquals(ModDimensions.homeLevelKey(player.getUUID()), player.level().dimension(), "the portal sends the player home");
    }

    @Test
    void talkLockHoldsUntilThePlayerWalksAwayOrStops() {
        ServerPlayer player = host.login("traderTalkLock", false);
        ServerLevel home = home(player);
        Villager trader = home.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader).get(0);
        player.teleportTo(home, trader.getX() + 3, trader.getY(), trader.getZ(), Set.of(), 0f, 0f, false);
        // A talk's expiry counts from the clock the controller read on the last tick: another test may have set it on.
        host.tick();
        TraderController.startTalking(player.getUUID(), trader.getUUID());
        assertSame(player, TraderController.talkingPlayer(server, home, trader));
        TraderController.stopTalking(player.getUUID());
        assertNull(TraderController.talkingPlayer(server, home, trader));

        TraderController.startTalking(player.getUUID(), trader.getUUID());
        player.teleportTo(home, trader.getX() + 12, trader.getY(), trader.getZ(), Set.of(), 0f, 0f, false);
        assertNull(TraderController.talkingPlayer(server, home, trader), "out of range");
        player.teleportTo(home, trader.getX() + 3, trader.getY(), trader.getZ(), Set.of(), 0f, 0f, false);
        assertNull(TraderController.talkingPlayer(server, home, trader), "walking away ended the talk");
    }

    @Test
    void theTraderPassKeepsOneTraderPerPlot() {
        ServerPlayer player = host.login("traderDuplicate", false);
        ServerLevel home = home(player);
        Villager trader = home.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader).get(0);
        Villager twin = (Villager) EntityTypes.VILLAGER.create(home, EntitySpawnReason.COMMAND);
        twin.getPersistentData().merge(trader.getPersistentData().copy());
        twin.setPos(trader.getX() + 1, trader.getY(), trader.getZ());
        home.addFreshEntity(twin);
        assertEquals(2, home.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader).size());
        for (int i = 0; i < 20; i++) TraderController.tick(server); // one pass every 20 calls
        assertEquals(1, home.getEntities(EntityTypeTest.forClass(Villager.class),
                v -> HomeDimensionManager.isTrader(v) && v.isAlive()).size());
    }

    @Test
    void villagersBornOnAPlotAreAdoptedButTradersAndStraysAreNot() {
        ServerPlayer player = host.login("residentAdopt", false);
        ServerLevel home = home(player);
        PlayerHomeData data = ModAttachments.get(player);
        int before = PlotResidents.population(server, player.getUUID(), 0);
        Villager born = (Villager) EntityTypes.VILLAGER.create(home, EntitySpawnReason.BREEDING);
        born.setPos(data.plotOriginX(0) + 2.5, player.getY(), data.plotOriginZ(0) + 2.5);
        home.addFreshEntity(born);
        assertTrue(PlotResidents.adoptIfUnstamped(home, born));
        assertTrue(PlotResidents.isResident(born));
        assertEquals(before + 1, PlotResidents.population(server, player.getUUID(), 0));
        assertFalse(PlotResidents.adoptIfUnstamped(home, born), "already a resident");

        Villager trader = home.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader).get(0);
        assertFalse(PlotResidents.adoptIfUnstamped(home, trader));
        Villager stray = (Villager) EntityTypes.VILLAGER.create(home, EntitySpawnReason.BREEDING);
        stray.setPos(data.plotOriginX(0) + 5000.5, player.getY(), data.plotOriginZ(0) + 5000.5);
        assertFalse(PlotResidents.adoptIfUnstamped(home, stray), "off every plot");
        assertFalse(PlotResidents.isResident(stray));
    }

    @Test
    void ruBiomesCarryTheirMapColourAndOthersNone() {
        var biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
        assertEquals(0x24512A, RuBiomes.colorOf(biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                Identifier.fromNamespaceAndPath("exfilcraft", "redwoods")))).getAsInt());
        assertEquals(0x104018, RuBiomes.colorOf(biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                Identifier.fromNamespaceAndPath("exfilcraft", "cathedral_redwoods")))).getAsInt());
        assertTrue(RuBiomes.colorOf(biomes.getOrThrow(Biomes.PLAINS)).isEmpty());
        assertTrue(RuBiomes.colorOf(biomes.getOrThrow(EndBiomes.heart())).isEmpty(), "End biomes keep their own palette");
        assertEquals(63, RuBiomes.ALL.stream().map(RuBiomes.Entry::key).distinct().count());
    }
}
