package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PendingRespawns;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.ResidentLedger;
import com.renrito.exfilcraft.data.ResidentRequestLedger;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.mixin.MinecraftServerAccessor;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.MiniPairing;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.raid.RaidMapSource;
import com.renrito.exfilcraft.raid.RegenReset;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.squad.ResidentDeploy;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.squad.SquadHome;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.NpcWater;
import com.renrito.exfilcraft.villager.PlotJobs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Creates each player's personal home dimension on demand, and builds,
 * expands and re-rolls the plots inside it. The {@link ServerLevel} is
 * created here lazily when a player first needs it.
 */
public final class HomeDimensionManager {
    private HomeDimensionManager() {}

    /** Random plot origins are drawn from ±SPAN blocks on each axis. */
    private static final int SPAN = 2_000_000;
    /** Spacing between the deterministic per-UUID plot origins ({@link #plotOriginX}). */
    private static final int PLOT_STRIDE = 2_000;

    /** Max rejection-sample tries when hunting a dry home spot ({@link #findDryOrigin}). */
    private static final int WATER_AVOID_TRIES = 24;
    /** Try budget when hunting a biome-targeted spot ({@link #findBiomeOrigin}). */
    private static final int BIOME_SEARCH_TRIES = 3_000;

    /**
     * Returns the player's personal home world, creating and registering it
     * on first visit. Safe to call every teleport.
     */
    public static ServerLevel getOrCreateLevel(MinecraftServer server, UUID uuid) {
        // Returns the live level when this home is already loaded, so repeated calls never build a
        // second level for the same key.
        ResourceKey<Level> levelKey = ModDimensions.homeLevelKey(uuid);
        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) return existing;

        // Throws if the home dimension type is not in the registry; nothing below runs without it.
        Holder<DimensionType> typeHolder = server.registryAccess()
                .lookupOrThrow(Registries.DIMENSION_TYPE)
                .getOrThrow(ModDimensions.HOME_TYPE);

        ChunkGenerator generator = structureFreeCopyOfOverworld(server);
        LevelStem stem = new LevelStem(typeHolder, generator);

        // The stem must be registered before the level is built from it, so the dimension registry
        // also knows this key.
        DimensionRegistries.registerStem(server, ModDimensions.homeStemKey(uuid), stem);

        ServerLevelData overworldData = server.getWorldData().overworldData();
        // The derived data reads time and weather from the overworld's level data, so every home
        // shares the overworld clock.
        DerivedLevelData derived = new DerivedLevelData(server.getWorldData(), overworldData);
        // The same hashed overworld seed is used for biome zoom, so biome blending matches the
        // generator's biome layout.
        long biomeZoomSeed = BiomeManager.obfuscateSeed(server.overworld().getSeed());

        ServerLevel newLevel = new ServerLevel(
                server,
                Util.backgroundExecutor(),
                ((MinecraftServerAccessor) server).exfilcraft$getStorageSource(),
                derived,
                levelKey,
                stem,
                false,             // not debug
                biomeZoomSeed,
                List.of(),
                false
        );

        Map<ResourceKey<Level>, ServerLevel> levels =
                ((MinecraftServerAccessor) server).exfilcraft$getLevels();
        // The level only ticks and saves with the rest of the server once it is in the server's
        // own level map.
        levels.put(levelKey, newLevel);

        server.markWorldsDirty();
        newLevel.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
        // Listeners see the home as a loaded level only after the Load event fires.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));

        ExfilCraft.LOGGER.info("Created home dimension {}", levelKey.identifier());
        return newLevel;
    }

    /**
     * A copy of the overworld generator with structure generation stripped so a
     * home dimension can't stamp structures across a player's plot. Noise
     * generators are wrapped in {@link NoStructureChunkGenerator}; flat ones get
     * an empty structure set. Any other generator is used as-is, with a warning.
     */
    static ChunkGenerator structureFreeCopyOfOverworld(MinecraftServer server) {
        // Always a fresh generator rather than the live overworld one, so stripping structures
        // here never touches the overworld.
        ChunkGenerator copy = RaidMapSource.Procedural.INSTANCE.createGenerator(server);
        if (copy instanceof NoiseBasedChunkGenerator noise) {
            return new NoStructureChunkGenerator(noise.getBiomeSource(), noise.generatorSettings());
        }
        if (copy instanceof FlatLevelSource flat) {
            // Empty the structure set so nothing generates, keep layers/biome.
            FlatLevelGeneratorSettings settings = flat.settings();
            // An empty holder set as the structure override turns off every structure while
            // keeping the layers and the biome.
            return new FlatLevelSource(settings.withBiomeAndLayers(
                    settings.getLayersInfo(), Optional.of(HolderSet.empty()), settings.getBiome()));
        }
        ExfilCraft.LOGGER.warn(
                "Overworld generator {} is neither noise nor flat — the home dimension will use it as-is and may generate structures on the plot",
                copy.getClass().getName());
        return copy;
    }

    /**
     * Saves and closes a home dimension, removing it from the live level map.
     * Returns its storage dir, or {@code null} on close failure (the caller must
     * then skip any wipe — see {@link #wipeAndRebuildHome}).
     */
    public static Path unloadLevel(MinecraftServer server, ServerLevel home) {
        ResourceKey<Level> key = home.dimension();
        Path dimensionPath = ((MinecraftServerAccessor) server).exfilcraft$getStorageSource()
                .getDimensionPath(key);
        // Clears the no-save flag first so the save below is not skipped.
        home.noSave = false;
        home.getChunkSource().deactivateTicketsOnClosing();
        // Flushes to disk before the level leaves the map; once it is removed, the server's own
        // save pass no longer reaches it.
        home.save(null, true, false);

        Map<ResourceKey<Level>, ServerLevel> levels =
                ((MinecraftServerAccessor) server).exfilcraft$getLevels();
        // Removed from the map before close, so the server stops ticking a level that is about to
        // shut down.
        levels.remove(key);
        server.markWorldsDirty();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(home));
        try {
            home.close();
        } catch (IOException e) {
            ExfilCraft.LOGGER.error(
                    "Failed to close home dimension {} cleanly during unload", key.identifier(), e);
            // By this point the level is already out of the map and the Unload event has fired.
            // Only the caller's wipe is held back.
            return null;
        }
        ExfilCraft.LOGGER.info("Unloaded idle home dimension {}", key.identifier());
        return dimensionPath;
    }

    /**
     * Unloads every loaded home dimension that has no players in it and that no
     * online player currently counts as home. The home keys are snapshotted up
     * front so the map is never iterated while being mutated.
     */
    public static void sweepEmptyHomes(MinecraftServer server) {
        Map<ResourceKey<Level>, ServerLevel> levels =
                ((MinecraftServerAccessor) server).exfilcraft$getLevels();

        // Homes still needed: the effective home of every online player.
        Set<UUID> needed = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // A squad member's effective home may be a leader's home, so the leader's home stays
            // loaded while any member is online.
            needed.add(SquadHome.effectiveHomeUuid(p));
        }
        // unloadLevel removes entries from the same map, so the keys are copied into a list first.
        List<ResourceKey<Level>> homeKeys = new ArrayList<>();
        for (ResourceKey<Level> key : levels.keySet()) {
            if (ModDimensions.isHomeLevel(key)) {
                homeKeys.add(key);
            }
        }

        for (ResourceKey<Level> key : homeKeys) {
            UUID owner = ModDimensions.homeOwner(key);
            // Keys whose owner can't be parsed are left loaded.
            if (owner == null || needed.contains(owner)) continue;
            ServerLevel home = levels.get(key);
            // Any player standing in a home keeps it loaded, even when that home's owner is
            // offline.
            if (home == null || !home.players().isEmpty()) continue;
            unloadLevel(server, home);
        }
    }

    /**
     * Deterministic origin X coordinate for a player's plot, on a
     * {@link #PLOT_STRIDE} grid in the range ±1000 strides.
     */
    public static int plotOriginX(UUID uuid) {
        // floorMod gives 0..2000, shifted to -1000..1000 and times 2000, so the result spans
        // ±2,000,000 and matches SPAN. Example: a remainder of 1500 gives 500 × 2000 = 1,000,000.
        // The product is computed as an int and fits.
        return (int) (Math.floorMod(uuid.getMostSignificantBits(), 2001L) - 1000) * PLOT_STRIDE;
    }

    public static int plotOriginZ(UUID uuid) {
        // Same mapping as plotOriginX, using the low 64 bits of the UUID.
        return (int) (Math.floorMod(uuid.getLeastSignificantBits(), 2001L) - 1000) * PLOT_STRIDE;
    }

    /**
     * Finds a plot origin whose footprint isn't too watery. When the config is
     * off it returns the preferred column (else a random one) with no sampling.
     * After {@link #WATER_AVOID_TRIES} failed tries it accepts the last candidate.
     *
     * @param prefX / prefZ if supplied, used as the first candidate
     */
    private static int[] findDryOrigin(ServerLevel level, int plotSize, RandomSource rng,
                                       Integer prefX, Integer prefZ) {
        if (!ExfilCraftConfig.HOME_AVOID_WATER.get()) {
            // 2 × SPAN + 1 = 4,000,001, so nextInt yields -2,000,000..2,000,000 inclusive. Each
            // axis falls back to random on its own, so a null prefZ with a set prefX still gives a
            // random Z.
            int x = prefX != null ? prefX : rng.nextInt(2 * SPAN + 1) - SPAN;
            int z = prefZ != null ? prefZ : rng.nextInt(2 * SPAN + 1) - SPAN;
            return new int[] {x, z};
        }
        int lx = 0, lz = 0;
        for (int i = 0; i < WATER_AVOID_TRIES; i++) {
            // Only the first try uses the preferred coordinates; every later try draws from the
            // whole ±SPAN range.
            int x = (i == 0 && prefX != null) ? prefX : rng.nextInt(2 * SPAN + 1) - SPAN;
            int z = (i == 0 && prefZ != null) ? prefZ : rng.nextInt(2 * SPAN + 1) - SPAN;
            // The last candidate is kept so it can be accepted once the try budget runs out.
            lx = x; lz = z;
            if (!tooWatery(level, x, z, plotSize)) return new int[] {x, z};
        }
        ExfilCraft.LOGGER.info("findDryOrigin: no dry plot in {} tries; accepting ({},{})",
                WATER_AVOID_TRIES, lx, lz);
        return new int[] {lx, lz};
    }

    /**
     * Hunts a random column whose generator biome at the surface matches
     * {@code targetKey} (skipping watery spots when water avoidance is on).
     * Returns {@code null} when none turns up within {@link #BIOME_SEARCH_TRIES}.
     * Samples only the generator, so no chunks are loaded.
     */
    private static int[] findBiomeOrigin(ServerLevel level, int plotSize, RandomSource rng,
                                         ResourceKey<Biome> targetKey) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        BiomeSource src = gen.getBiomeSource();
        RandomState rand = level.getChunkSource().randomState();
        Climate.Sampler sampler = rand.sampler();
        for (int i = 0; i < BIOME_SEARCH_TRIES; i++) {
            int x = rng.nextInt(2 * SPAN + 1) - SPAN;
            int z = rng.nextInt(2 * SPAN + 1) - SPAN;
            // Each watery candidate uses up one of the tries, so with water avoidance on, fewer
            // biomes get checked.
            if (ExfilCraftConfig.HOME_AVOID_WATER.get() && tooWatery(level, x, z, plotSize)) {
                continue;
            }
            // The height comes from the generator's world-gen heightmap, so the biome is read at
            // the surface and not at a fixed Y.
            int y = gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rand);
            // Noise biomes use 4-block quart coordinates, hence the >> 2. Example: block x 1000
            // becomes quart 250.
            Holder<Biome> b = src.getNoiseBiome(x >> 2, y >> 2, z >> 2, sampler);
            if (b.is(targetKey)) return new int[] {x, z};
        }
        return null;
    }

    /** Side of the sample lattice {@link #tooWatery} lays across a plot footprint. */
    private static final int HOME_BIOME_GRID = 5;

    /**
     * A spot is too watery if the ocean floor under its centre is below sea
     * level, or if more than {@link ExfilCraftConfig#HOME_WATER_MAX_FRACTION} of
     * a coarse grid over the footprint is. Reads the generator's
     * {@link Heightmap.Types#OCEAN_FLOOR_WG} height, so no chunks are generated.
     */
    private static boolean tooWatery(ServerLevel level, int ox, int oz, int plotSize) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rand = level.getChunkSource().randomState();
        int sea = level.getSeaLevel();
        // At least 1 so a tiny plot still spreads its samples. Example: plotSize 32 gives half 16,
        // and the grid X offsets are -16, -8, 0, 8, 16.
        int half = Math.max(1, plotSize / 2);
        // A sea-level centre column rejects the spot at once, whatever the grid fraction would be.
        if (surfaceBelowSea(gen, level, rand, ox, oz, sea)) return true;
        int water = 0;
        int total = 0;
        for (int gx = 0; gx < HOME_BIOME_GRID; gx++) {
            for (int gz = 0; gz < HOME_BIOME_GRID; gz++) {
                // gx / 4 runs 0, 0.25, 0.5, 0.75, 1, so the lattice spans the footprint edge to
                // edge.
                int x = ox - half + (int) Math.round(gx / (double) (HOME_BIOME_GRID - 1) * plotSize);
                int z = oz - half + (int) Math.round(gz / (double) (HOME_BIOME_GRID - 1) * plotSize);
                total++;
                if (surfaceBelowSea(gen, level, rand, x, z, sea)) water++;
            }
        }
        // total is always 25 (5 × 5). Example: with a limit of 0.3, 8 wet samples (0.32) reject
        // the spot and 7 (0.28) pass.
        return water / (double) total > ExfilCraftConfig.HOME_WATER_MAX_FRACTION.get();
    }

    private static boolean surfaceBelowSea(ChunkGenerator gen, ServerLevel level,
                                           RandomState rand, int x, int z, int sea) {
        int floor = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rand);
        // Strictly below sea level counts as wet, so a floor exactly at sea level is dry.
        return floor < sea;
    }

    /**
     * Origin of the player's home plot — the remembered one, else the
     * deterministic fallback.
     */
    public static int originX(UUID uuid, PlayerHomeData data) {
        return (data != null && data.originSet) ? data.homeOriginX : plotOriginX(uuid);
    }

    public static int originZ(UUID uuid, PlayerHomeData data) {
        return (data != null && data.originSet) ? data.homeOriginZ : plotOriginZ(uuid);
    }

    /** Inclusive lower plot-local offset of a plot of the given size. */
    public static int plotLo(int plotSize) { return -(plotSize / 2); }
    /** Inclusive upper plot-local offset; see {@link #plotLo}. */
    public static int plotHi(int plotSize) { return plotLo(plotSize) + plotSize - 1; }

    /**
     * True iff (x, z) lies within the plot square centred on (originX, originZ):
     * [origin + {@link #plotLo}, origin + {@link #plotHi}] on both axes. The
     * boundary ring {@link #buildPlotBoundary} erects lies outside it.
     */
    public static boolean isWithinPlot(int originX, int originZ, int plotSize, int x, int z) {
        int lo = plotLo(plotSize);
        int hi = plotHi(plotSize);
        int dx = x - originX;
        int dz = z - originZ;
        return dx >= lo && dx <= hi && dz >= lo && dz <= hi;
    }

    /**
     * A home-dimension standing spot plus the yaw to face on arrival
     * (0 when the spot is a plot origin rather than a player-set spawn).
     */
    public record HomeSpawnPoint(BlockPos pos, float yaw) {}

    /**
     * Home spawn point for the player's home dimension: the current plot's
     * player-set custom spawn if valid, else the plot origin column snapped to
     * its surface + 1.
     */
    public static BlockPos homeSpawn(ServerLevel level, UUID uuid, PlayerHomeData data) {
        return homeSpawnPoint(level, uuid, data).pos();
    }

    /** {@link #homeSpawn}'s full resolution — position and yaw. */
    public static HomeSpawnPoint homeSpawnPoint(ServerLevel level, UUID uuid, PlayerHomeData data) {
        int[] o = resolveOrigin(level.getServer(), uuid, data);
        int ox = o[0], oz = o[1];

        // Player-set spawn overrides the origin column.
        HomeSpawnPoint custom = resolveCustomSpawn(level.getServer(), uuid, data, ox, oz);
        if (custom != null) {
            // Loading the chunk first makes ensureStandable edit generated terrain rather than an
            // unloaded column.
            level.getChunk(custom.pos().getX() >> 4, custom.pos().getZ() >> 4);
            ensureStandable(level, custom.pos());
            return custom;
        }

        // Load the origin column's chunk before scanning it for ground.
        level.getChunk(ox >> 4, oz >> 4);
        // One above the ground block, so the feet are in the first cell over the ground.
        int y = groundYForMarker(level, ox, oz) + 1;
        BlockPos pos = new BlockPos(ox, y, oz);
        ensureStandable(level, pos);
        return new HomeSpawnPoint(pos, 0.0F);
    }

    /**
     * Spawn point of the owner's plot whose footprint contains the given column,
     * or {@code null} when no plot contains it. With {@code data == null} this
     * falls back to {@link #homeSpawnPoint}.
     */
    public static HomeSpawnPoint plotSpawnContaining(ServerLevel level, UUID owner,
                                                     PlayerHomeData data, int x, int z) {
        if (data != null) {
            int idx = data.plotIndexContaining(x, z);
            // A column outside every plot gives null rather than a fallback spawn.
            if (idx < 0) return null;
            int ox = data.plotOriginX(idx), oz = data.plotOriginZ(idx);
            HomeSpawnPoint custom = resolveCustomSpawn(level.getServer(), owner, data, ox, oz);
            if (custom != null) {
                level.getChunk(custom.pos().getX() >> 4, custom.pos().getZ() >> 4);
                ensureStandable(level, custom.pos());
                return custom;
            }
            BlockPos pos = plotSurface(level, ox, oz);
            ensureStandable(level, pos);
            return new HomeSpawnPoint(pos, 0.0F);
        }
        return homeSpawnPoint(level, owner, null);
    }

    /**
     * The player-set standing point of the plot whose origin is
     * ({@code ox},{@code oz}), or {@code null} (none set, or the spot no longer
     * fits the plot). {@code data} is authoritative when present; the
     * {@link HomeOriginRegistry} mirror is consulted only without it.
     */
    private static HomeSpawnPoint resolveCustomSpawn(MinecraftServer server, UUID uuid,
                                                     PlayerHomeData data, int ox, int oz) {
        if (data != null) {
            // The plot is found by containment of its own origin, which always lies in a plot of
            // size 1 or more because lo ≤ 0 ≤ hi.
            int idx = data.plotIndexContaining(ox, oz);
            if (idx >= 0 && data.hasPlotSpawn(idx)) {
                PlayerHomeData.PlotSpawn s = data.plotSpawn(idx);
                // A stored spawn outside the plot's current square is ignored, and the caller
                // falls back to the surface.
                if (!isWithinPlot(data.plotOriginX(idx), data.plotOriginZ(idx),
                                  data.plotSizeAt(idx), s.x(), s.z())) {
                    return null;
                }
                return new HomeSpawnPoint(new BlockPos(s.x(), s.y(), s.z()), s.yaw());
            }
            return null;
        }
        if (server == null) return null;
        // The mirror holds one custom spawn per player, the home plot's, so without data every
        // ox/oz gets that same spot.
        HomeOriginRegistry.CustomSpawn s =
                HomeOriginRegistry.get(server).customSpawnOf(uuid);
        return s == null ? null : new HomeSpawnPoint(new BlockPos(s.x(), s.y(), s.z()), s.yaw());
    }

    /** Clears {@code feet} and the block above it to air so nothing arrives inside a block. */
    private static void ensureStandable(ServerLevel level, BlockPos feet) {
        BlockState air = Blocks.AIR.defaultBlockState();
        // UPDATE_CLIENTS sends the change to clients without neighbour updates, so clearing these
        // cells does not trigger physics or redstone around them.
        if (!level.getBlockState(feet).isAir()) level.setBlock(feet, air, Block.UPDATE_CLIENTS);
        BlockPos head = feet.above();
        if (!level.getBlockState(head).isAir()) level.setBlock(head, air, Block.UPDATE_CLIENTS);
    }

    /**
     * The origin to spawn at — the last visited plot from {@link PlayerHomeData}
     * when available, else the {@link HomeOriginRegistry} entry, else the
     * deterministic {@link #plotOriginX}/{@link #plotOriginZ} fallback.
     */
    private static int[] resolveOrigin(MinecraftServer server, UUID uuid, PlayerHomeData data) {
        if (data != null && data.originSet) {
            // Clamps a stale index into range. Example: lastVisitedPlot 5 with 3 plots gives 2,
            // and -1 gives 0.
            int i = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
            int ox = data.plotOriginX(i);
            int oz = data.plotOriginZ(i);
            // Each resolution with data also refreshes the mirror. Note that the mirror records
            // the home plot, while this spawn uses the last visited plot.
            if (server != null) refreshHomeOriginMirror(server, uuid, data);
            return new int[] { ox, oz };
        }
        if (server != null) {
            int[] reg = HomeOriginRegistry.get(server).originOf(uuid);
            // Offline owners resolve to the mirrored home plot, not the plot they last visited.
            if (reg != null) return reg;
        }
        return new int[] { plotOriginX(uuid), plotOriginZ(uuid) };
    }

    /**
     * Mirrors a player's home plot (origin, custom spawn) and plot mode data
     * into the server-side registries, so lookups without the player's
     * attachment resolve the same plot.
     */
    public static void refreshHomeOriginMirror(MinecraftServer server, UUID uuid, PlayerHomeData data) {
        if (server == null || data == null || !data.originSet) return;
        // Uses the home plot rather than the last visited one, so visitors of an offline owner
        // land on the home plot.
        int i = data.homeIndex();
        PlotModeRegistry.get(server).mirror(uuid, data);
        HomeOriginRegistry reg = HomeOriginRegistry.get(server);
        reg.set(uuid, data.plotOriginX(i), data.plotOriginZ(i));
        PlayerHomeData.PlotSpawn s = data.plotSpawn(i);
        // A spawn outside the plot's square is mirrored as null, which also clears any spawn
        // mirrored earlier.
        boolean mirror = s != null && isWithinPlot(
                data.plotOriginX(i), data.plotOriginZ(i), data.plotSizeAt(i), s.x(), s.z());
        reg.setCustomSpawn(uuid, mirror
                ? new HomeOriginRegistry.CustomSpawn(s.x(), s.y(), s.z(), s.yaw()) : null);
    }

    private static BlockPos plotSurface(ServerLevel level, int ox, int oz) {
        level.getChunk(ox >> 4, oz >> 4);
        return new BlockPos(ox, groundYForMarker(level, ox, oz) + 1, oz);
    }

    /** Last tick each home was pre-warmed, for a cheap debounce. */
    private static final Map<UUID, Long> LAST_HOME_WARM = new HashMap<>();
    private static final long HOME_WARM_DEBOUNCE_TICKS = 100L;
    private static final int HOME_WARM_TICKET_RADIUS = 1;

    /** {@code homeUuid}'s home-spawn origin column, resolved like a home arrival. */
    private static int[] homeSpawnOrigin(MinecraftServer server, UUID homeUuid) {
        ServerPlayer owner = server.getPlayerList().getPlayer(homeUuid);
        PlayerHomeData data = owner != null ? ModAttachments.get(owner) : null;
        return resolveOrigin(server, homeUuid, data);
    }

    /**
     * Creates the home level if needed and puts a chunk ticket on its spawn
     * column so it is loaded ahead of an arrival. Debounced per home; safe to
     * call repeatedly.
     */
    public static void prewarmHomeSpawn(MinecraftServer server, UUID homeUuid) {
        if (homeUuid == null) return;
        long now = server.overworld().getGameTime();
        Long last = LAST_HOME_WARM.get(homeUuid);
        // 100 ticks is five seconds at 20 ticks per second. Calls within that window add no
        // further ticket.
        if (last != null && now - last < HOME_WARM_DEBOUNCE_TICKS) return; // re-warmed recently
        LAST_HOME_WARM.put(homeUuid, now);

        ServerLevel home = getOrCreateLevel(server, homeUuid);
        int[] o = homeSpawnOrigin(server, homeUuid);
        ChunkPos cp = new ChunkPos(o[0] >> 4, o[1] >> 4);
        // The ticket covers the spawn chunk plus a radius of one chunk. releaseHomeWarm must use
        // the same type, chunk and radius for the removal to match.
        home.getChunkSource().addTicketWithRadius(TicketType.PORTAL, cp, HOME_WARM_TICKET_RADIUS);
    }

    /** Releases the ticket placed by {@link #prewarmHomeSpawn}. */
    public static void releaseHomeWarm(MinecraftServer server, UUID homeUuid) {
        if (homeUuid == null) return;
        ServerLevel home = server.getLevel(ModDimensions.homeLevelKey(homeUuid));
        if (home == null) return;
        // The column is resolved again here, the same way prewarmHomeSpawn resolves it, instead of
        // being read from a stored value.
        int[] o = homeSpawnOrigin(server, homeUuid);
        ChunkPos cp = new ChunkPos(o[0] >> 4, o[1] >> 4);
        home.getChunkSource().removeTicketWithRadius(
                TicketType.PORTAL, cp, HOME_WARM_TICKET_RADIUS);
    }

    /** Builds the starter home plot at the configured initial size. */
    public static void initializeIsland(ServerLevel level, PlayerHomeData data, UUID uuid) {
        buildReworkedIsland(level, data, uuid, ExfilCraftConfig.INITIAL_PLOT_SIZE.get());
    }

    // ---- plot re-roll -------------------------------------------------------

    /** Reroll cooldown in ticks. */
    public static final long REROLL_COOLDOWN_TICKS = 0L;

    /** Edit count up to which a plot's re-roll counts as free. */
    public static final int FREE_REROLL_EDIT_LIMIT = 1;

    private static final Map<UUID, Long> LAST_REROLL = new HashMap<>();

    public static void clearRerollCooldowns() {
        LAST_REROLL.clear();
        LAST_HOME_WARM.clear();
        PENDING_RESETS.clear();
    }

    /** Plot the player is standing in, else the (clamped) last visited one. */
    private static int currentPlotIndex(ServerPlayer player) {
        PlayerHomeData data = ModAttachments.get(player);
        int idx = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
        return idx >= 0 ? idx : Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
    }

    /** True if the current plot's edit count is within {@value #FREE_REROLL_EDIT_LIMIT}. */
    public static boolean freeRerollAvailable(ServerPlayer player) {
        PlayerHomeData data = ModAttachments.get(player);
        // A plot with 0 or 1 edits still re-rolls for free.
        return data.plotEdits(currentPlotIndex(player)) <= FREE_REROLL_EDIT_LIMIT;
    }

    /** Ticks until the per-player reroll cooldown elapses, or 0 if ready. */
    public static long rerollCooldownRemaining(ServerPlayer player) {
        Long last = LAST_REROLL.get(player.getUUID());
        if (last == null) return 0;
        MinecraftServer server = player.level().getServer();
        if (server == null) return 0;
        long elapsed = server.overworld().getGameTime() - last;
        return elapsed >= 0 ? 0 : -elapsed;
    }

    /** {@link #rerollHome} with no biome target. */
    public static void rerollHome(ServerPlayer player, boolean keepSize) {
        rerollHome(player, keepSize, null);
    }

    /**
     * Re-rolls the player's <em>current</em> plot: abandons its residents and
     * pets, picks a fresh location, rebuilds the plot there, and teleports the
     * player (and a leader's online deploy party) to it. Other plots are untouched.
     *
     * <p>The location is random — unless {@code targetBiome} is supplied, in which
     * case {@link #findBiomeOrigin} hunts a matching column. When none is found
     * the re-roll still happens at a random spot and the player is told.
     *
     * <p>{@code keepSize} rebuilds at the plot's current size; otherwise at the
     * starter {@code INITIAL_PLOT_SIZE}.
     */
    public static void rerollHome(ServerPlayer player, boolean keepSize, ResourceKey<Biome> targetBiome) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        UUID uuid = player.getUUID();
        // The re-roll time is recorded before any work, so it is set even when the build below
        // takes a while.
        LAST_REROLL.put(uuid, server.overworld().getGameTime());

        ServerLevel home = getOrCreateLevel(server, uuid);
        PlayerHomeData data = ModAttachments.get(player);
        int idx = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
        if (idx < 0) idx = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));

        // A plot with no stored size (0 or less) is rebuilt at the starter size even when keepSize
        // is set.
        int size = (keepSize && data.plotSizeAt(idx) > 0)
                ? data.plotSizeAt(idx)
                : ExfilCraftConfig.INITIAL_PLOT_SIZE.get();
        // An unseeded source, so the same player re-rolling twice gets unrelated spots, not ones
        // tied to the world seed.
        RandomSource rng = RandomSource.create();
        // A targeted reroll hunts a biome column; on a miss it falls back to a
        // random spot.
        int[] dry = null;
        if (targetBiome != null) {
            dry = findBiomeOrigin(home, size, rng, targetBiome);
            if (dry == null) {
                player.sendSystemMessage(Component.literal("No nearby "
                        + targetBiome.identifier().getPath().replace('_', ' ')
                        + " found — re-rolled to a random location."), false);
            }
        }
        if (dry == null) {
            dry = findDryOrigin(home, size, rng, null, null);
        }
        // Keep the new spot far enough from the player's other plots.
        if (data.plotCount() > 1
                && minSeparation(dry[0], dry[1], data, idx) < 2L * ExfilCraftConfig.MAX_ISLAND_SIZE.get()) {
            int[] far = findFarOrigin(home, size, data, idx);
            if (far != null) dry = far;
        }
        // Runs while data still holds the old origin and size; buildPlotAt overwrites both.
        if (data.plotSizeAt(idx) > 0) {
            abandonPlotOccupants(home, player,
                    data.plotOriginX(idx), data.plotOriginZ(idx), data.plotSizeAt(idx));
            UUID oldTrader = data.plotTraderId(idx);
            for (Villager t : home.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader)) {
                if (t.getUUID().equals(oldTrader)
                        || data.plotIndexContaining(t.blockPosition().getX(), t.blockPosition().getZ()) == idx) {
                    t.discard();
                }
            }
        }
        // Plot 0's origin is the home origin, and originSet decides whether that remembered origin
        // is used.
        if (idx == 0) data.originSet = true;
        // The trader is rebuilt below; ensureTrader records the new id.
        data.setPlotTraderId(idx, null);
        data.lastVisitedPlot = idx;
        data.resetPlotEdits(idx); // fresh site -> the free-reroll window applies again
        data.plotBuildWarned = false;
        // The old site's standing point no longer applies.
        data.clearPlotSpawn(idx);
        buildPlotAt(home, data, uuid, idx, dry[0], dry[1], size);
        data.homeCreated = true;
        player.setData(ModAttachments.HOME_DATA.get(), data);

        BlockPos spawn = plotSurface(home, dry[0], dry[1]);
        // Pets are gathered before the teleport and delivered after it, so they arrive with the
        // player.
        List<PetTravel.Companion> pets = PetTravel.gatherInOwnHome(player);
        player.teleportTo(home, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), 0f, 0f, false);
        PetTravel.deliverInOwnHome(player, pets);
        PetTravel.reuniteMini(player);
        ResidentDeploy.reuniteInOwnHome(player);
        // A leader's online deploy party follows to the new plot.
        if (SquadManager.isLeader(uuid)) {
            for (ServerPlayer member : SquadManager.onlineDeployParty(server, player)) {
                if (member.getUUID().equals(uuid)) continue;
                SquadHome.relocate(member);
            }
        }
    }

    /**
     * Discards the plot's residents (un-enlisting them from any squad) and the
     * owner's pets standing on it. Minis are left alone. Returns how many were removed.
     */
    public static int abandonPlotOccupants(ServerLevel home, ServerPlayer owner, int originX, int originZ, int size) {
        MinecraftServer server = home.getServer();
        if (server == null) return 0;
        int lo = plotLo(size), hi = plotHi(size);
        // The box's upper bound is exclusive, so +1 covers the last column. Inflating by 2 also
        // catches mobs on the boundary ring and just beyond it.
        AABB box = new AABB(originX + lo, home.getMinY(), originZ + lo,
                originX + hi + 1, home.getMaxY() + 1, originZ + hi + 1).inflate(2.0);
        int gone = 0;
        for (Mob m : home.getEntitiesOfClass(Mob.class, box)) {
            if (m instanceof AbstractMiniEntity) continue;
            boolean resident = m instanceof Villager v && PlotResidents.isResident(v);
            boolean pet = m instanceof OwnableEntity oe
                    && owner.getUUID().equals(oe.getOwnerReference() == null ? null : oe.getOwnerReference().getUUID());
            if (!resident && !pet) continue;
            if (resident) {
                UUID enlister = ResidentSquad.ownerOf(m);
                // Un-enlisted before discard, so the squad no longer lists a resident that is
                // gone.
                if (enlister != null) ResidentSquad.unenlistById(server, enlister, m.getUUID());
            }
            m.discard();
            gone++;
        }
        if (gone > 0) {
            // Counts are only pushed when something was actually removed.
            SquadManager.pushResidentCounts(server);
            ExfilCraft.LOGGER.info("Abandoned plot at {},{} for {}: {} resident(s)/pet(s) lost with it",
                    originX, originZ, owner.getUUID(), gone);
        }
        return gone;
    }

    /**
     * Resets the whole home for a rebirth: rewrites {@code data} to a single
     * plot at the current home plot's origin and the starter size, forgets the
     * player's residents, companions and plot state, and queues the on-disk
     * wipe + rebuild for {@link #tickPendingHomeResets}.
     */
    public static void rebirthResetHome(ServerPlayer player, PlayerHomeData data) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        UUID uuid = player.getUUID();

        // Keep the home plot's origin; everything else starts over.
        int keep = data.homeIndex();
        // Read before extraPlots is cleared, since the home plot may be one of the extra plots.
        int ox = data.plotOriginX(keep), oz = data.plotOriginZ(keep);
        int size = ExfilCraftConfig.INITIAL_PLOT_SIZE.get();

        data.extraPlots.clear();
        data.homeOriginX = ox;
        data.homeOriginZ = oz;
        data.originSet = true;
        data.plotSize = size;
        // The kept origin becomes plot 0 and the home plot, so every index points at the single
        // remaining plot.
        data.homePlotIndex = 0;
        data.lastVisitedPlot = 0;
        data.plotName0 = "";
        data.clearPlotSpawn(0);
        data.setPlotTraderId(0, null);
        data.resetPlotEdits(0);
        data.edgeBlocks.clear();
        data.plotBuildWarned = false;
        data.homeCreated = true;
        player.setData(ModAttachments.HOME_DATA.get(), data);

        // Drop the ledger rows of this owner's residents and their requests.
        Set<UUID> forgotten = ResidentLedger.get(server).forgetOwner(uuid);
        if (!forgotten.isEmpty()) {
            ResidentRequestLedger requests = ResidentRequestLedger.get(server);
            for (UUID r : forgotten) requests.forget(r);
        }
        CompanionTracker.clear(server, uuid);
        PlotModeRegistry.get(server).forget(uuid);
        PendingRespawns.get(server).forgetDimension(ModDimensions.homeLevelKey(uuid));

        // The on-disk wipe can't happen inside this call; it runs on a later tick through
        // tickPendingHomeResets.
        PENDING_RESETS.add(new PendingHomeReset(uuid, ox, oz, size));
    }

    /** A queued home wipe + rebuild. */
    private record PendingHomeReset(UUID uuid, int ox, int oz, int size) {}

    private static final List<PendingHomeReset> PENDING_RESETS = new ArrayList<>();

    /** Processes the queued home resets; a reset that isn't ready re-queues itself. */
    public static void tickPendingHomeResets(MinecraftServer server) {
        if (PENDING_RESETS.isEmpty()) return;
        // A snapshot is taken and the queue cleared, so a reset that re-queues itself is retried
        // next tick and not again in this loop.
        List<PendingHomeReset> due = new ArrayList<>(PENDING_RESETS);
        PENDING_RESETS.clear();
        for (PendingHomeReset r : due) wipeAndRebuildHome(server, r.uuid(), r.ox(), r.oz(), r.size());
    }

    /**
     * Full home wipe + rebuild for a rebirth. Other players are sent to their own
     * homes and the owner is parked at the overworld spawn; the reset is deferred
     * while {@link MiniPairing#clearedOf} still fails for the owner. The level is
     * then unloaded, its regenerable data deleted, and the plot rebuilt in a
     * fresh level with the owner teleported back.
     */
    private static void wipeAndRebuildHome(MinecraftServer server, UUID uuid, int ox, int oz, int size) {
        // An unloaded home is created here only so it can be emptied and unloaded below.
        ServerLevel home = getOrCreateLevel(server, uuid);
        ServerPlayer owner = server.getPlayerList().getPlayer(uuid);
        // Copied because teleporting players out changes the level's player list.
        for (ServerPlayer p : new ArrayList<>(home.players())) {
            if (p.getUUID().equals(uuid)) continue;
            SquadHome.teleportToHome(p, p.getUUID());
        }
        // The owner is parked before the readiness check, so on deferral they wait in the
        // overworld until a later tick succeeds.
        if (owner != null && owner.level() == home) {
            // The owner must leave the level before it is unloaded.
            BlockPos park = server.getRespawnData().globalPos().pos();
            owner.teleportTo(server.overworld(), park.getX() + 0.5, park.getY(), park.getZ() + 0.5,
                    Set.of(), 0f, 0f, false);
        }
        // An offline owner skips this check, and the reset goes ahead at once.
        if (owner != null && !MiniPairing.clearedOf(owner, home)) {
            // Re-queued with no retry limit; it is tried once per tick until the check passes.
            PENDING_RESETS.add(new PendingHomeReset(uuid, ox, oz, size));
            return;
        }
        // The ticket is dropped and the debounce entry removed while the level still exists, so
        // the next prewarm after the rebuild runs at once.
        releaseHomeWarm(server, uuid);  // drop any pre-warm before the level dies
        LAST_HOME_WARM.remove(uuid);
        // If the close failed, the wipe is skipped and the plot is rebuilt on
        // the existing terrain.
        Path dir = unloadLevel(server, home);
        if (dir != null) {
            RegenReset.deleteRegenerableData(dir, true);
        } else {
            ExfilCraft.LOGGER.error(
                    "Rebirth: could not close home dimension for {} cleanly; SKIPPING the on-disk wipe, so the plot is rebuilt on the existing terrain instead of pristine ground", uuid);
        }

        // The old key is out of the level map now, so this builds a new level on the wiped
        // storage.
        ServerLevel fresh = getOrCreateLevel(server, uuid);
        PlayerHomeData data = owner != null ? ModAttachments.get(owner) : null;
        if (data == null) {
            // The owner is offline — rebuild anyway.
            data = new PlayerHomeData();
            data.homeCreated = true;
            data.originSet = true;
            ExfilCraft.LOGGER.warn("Rebirth: {} left during the home reset; building their plot without them", uuid);
        }
        // Always plot 0, matching the single plot that rebirthResetHome left in data.
        buildPlotAt(fresh, data, uuid, 0, ox, oz, size);
        if (owner == null) return;
        owner.setData(ModAttachments.HOME_DATA.get(), data);

        BlockPos spawn = plotSurface(fresh, ox, oz);
        owner.teleportTo(fresh, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                Set.of(), 0f, 0f, false);
        SquadHome.setRespawn(owner);
        SquadHome.refreshGameMode(owner);
        if (SquadManager.isLeader(uuid)) {
            for (ServerPlayer member : SquadManager.onlineDeployParty(server, owner)) {
                if (member.getUUID().equals(uuid)) continue;
                SquadHome.relocate(member);
            }
        }
        ExfilCraft.LOGGER.info("Rebirth: regenerated home dimension for {} and rebuilt plot at ({},{}) size {}",
                uuid, ox, oz, size);
    }

    /**
     * Builds the home plot (plot 0) at the player's remembered origin, picking a
     * dry origin first if none is set yet.
     */
    private static void buildReworkedIsland(ServerLevel level, PlayerHomeData data, UUID uuid, int plotSize) {
        data.plotSize = plotSize;
        if (!data.originSet) {
            // First build: prefer the player's deterministic column, else a dry spot.
            int[] dry = findDryOrigin(level, plotSize, RandomSource.create(),
                    plotOriginX(uuid), plotOriginZ(uuid));
            data.homeOriginX = dry[0];
            data.homeOriginZ = dry[1];
            data.originSet = true;
        }
        int ox = data.homeOriginX;
        int oz = data.homeOriginZ;
        MinecraftServer srv = level.getServer();
        // Mirrored before the terrain work, so offline lookups already point at the new origin.
        refreshHomeOriginMirror(srv, uuid, data);

        // An inner size of 0 converts the whole square, not just a ring.
        replaceRegion(level, ox, oz, 0, plotSize, true);
        buildPlotBoundary(level, data, 0, ox, oz, plotSize);
        ensureTrader(level, data, uuid, 0, ox, oz, plotSize);

        ExfilCraft.LOGGER.info("Built REWORKED home plot for {} at ({},{}) size {}", uuid, ox, oz, plotSize);
    }

    /**
     * Minimum Chebyshev distance (blocks) from {@code (ox,oz)} to the origin of
     * every plot of {@code data} except {@code ignoreIndex}.
     */
    private static long minSeparation(int ox, int oz, PlayerHomeData data, int ignoreIndex) {
        // With no other plot to compare, the result stays Long.MAX_VALUE, which passes any
        // distance check.
        long min = Long.MAX_VALUE;
        for (int i = 0; i < data.plotCount(); i++) {
            if (i == ignoreIndex) continue;
            // Worked in long so the coordinate difference can't overflow int.
            long d = Math.max(
                    Math.abs((long) ox - data.plotOriginX(i)),
                    Math.abs((long) oz - data.plotOriginZ(i)));
            min = Math.min(min, d);
        }
        return min;
    }

    /**
     * Random (preferably dry) origin at least {@code 2 * maxIslandSize} from
     * every other plot. The candidate box widens as attempts fail; when the
     * budget runs out the farthest candidate seen is returned.
     */
    private static int[] findFarOrigin(ServerLevel level, int plotSize,
                                       PlayerHomeData data, int ignoreIndex) {
        long minDist = 2L * ExfilCraftConfig.MAX_ISLAND_SIZE.get();
        RandomSource rng = RandomSource.create();
        int[] best = null;
        long bestSep = -1L;
        for (int attempt = 0; attempt < 200; attempt++) {
            // The box widens every 20 attempts, from 2 × minDist up to 11 × minDist by attempt
            // 180, and is capped at SPAN. Example: minDist 512 grows from 1024 to 5632.
            int box = (int) Math.min(SPAN, minDist * (2L + attempt / 20));
            int cx = rng.nextInt(2 * box + 1) - box;
            int cz = rng.nextInt(2 * box + 1) - box;
            // The box only bounds the first try; when that one is watery, findDryOrigin's later
            // tries range over all of ±SPAN.
            int[] dry = findDryOrigin(level, plotSize, rng, cx, cz);
            long sep = minSeparation(dry[0], dry[1], data, ignoreIndex);
            if (sep >= minDist) return dry;
            if (sep > bestSep) {
                bestSep = sep;
                best = dry;
            }
        }
        ExfilCraft.LOGGER.warn("findFarOrigin: no origin >= {} from all plots after budget; using farthest (sep {})",
                minDist, bestSep);
        // Never null here: the first attempt's separation is at least 0, which beats the starting
        // -1.
        return best;
    }

    /**
     * Builds plot {@code plotIndex} at {@code (ox, oz)} and remembers its origin
     * and size: loads and converts the region, erects the boundary and makes
     * sure the plot has its trader.
     */
    public static void buildPlotAt(ServerLevel level, PlayerHomeData data, UUID uuid,
                                   int plotIndex, int ox, int oz, int plotSize) {
        // Size and origin are stored first, because the mirror, boundary record and trader lookup
        // all read them back from data.
        data.setPlotSize(plotIndex, plotSize);
        data.setPlotOrigin(plotIndex, ox, oz);
        refreshHomeOriginMirror(level.getServer(), uuid, data);
        replaceRegion(level, ox, oz, 0, plotSize, true);
        buildPlotBoundary(level, data, plotIndex, ox, oz, plotSize);
        ensureTrader(level, data, uuid, plotIndex, ox, oz, plotSize);
        ExfilCraft.LOGGER.info("Built plot {} for {} at ({},{}) size {}",
                plotIndex, uuid, ox, oz, plotSize);
    }

    // ---- multi-plot purchase, naming, and travel ----------------------------

    /**
     * Buys a new plot for escalating XP levels, builds it far from the other
     * plots and teleports the player there. Returns false when disabled, the
     * home isn't built, or the player lacks the levels.
     */
    public static boolean buyExtraPlot(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        if (!ExfilCraftConfig.MULTI_PLOT_ENABLED.get()) return false;
        UUID uuid = player.getUUID();
        PlayerHomeData data = ModAttachments.get(player);
        if (!data.homeCreated) return false;
        int cost = ExfilCraftConfig.PLOT_PURCHASE_BASE_COST.get()
                + ExfilCraftConfig.PLOT_PURCHASE_COST_STEP.get() * data.extraPlots.size();
        if (player.experienceLevel < cost) {
            player.sendSystemMessage(Component.literal("Need " + cost + " levels for a new plot."), true);
            return false;
        }
        ServerLevel home = getOrCreateLevel(server, uuid);
        int size = ExfilCraftConfig.INITIAL_PLOT_SIZE.get();
        // An index of -1 ignores no plot, so the new origin is kept far from every existing one.
        int[] o = findFarOrigin(home, size, data, -1);
        if (o == null) return false;
        int index = data.addExtraPlot(o[0], o[1], size);
        // Levels are taken only after an origin is found and the plot slot added.
        player.giveExperienceLevels(-cost);
        buildPlotAt(home, data, uuid, index, o[0], o[1], size);
        data.lastVisitedPlot = index;
        player.setData(ModAttachments.HOME_DATA.get(), data);
        BlockPos spawn = plotSurface(home, o[0], o[1]);
        List<PetTravel.Companion> pets = PetTravel.gatherInOwnHome(player);
        player.teleportTo(home, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), 0f, 0f, false);
        PetTravel.deliverInOwnHome(player, pets);
        PetTravel.reuniteMini(player);
        ResidentDeploy.reuniteInOwnHome(player);
        server.markWorldsDirty();
        player.sendSystemMessage(Component.literal("New plot ready! (Plot " + (index + 1) + ")"), false);
        return true;
    }

    public static int plotNameCost() {
        return ExfilCraftConfig.PLOT_NAME_COST.get();
    }

    public static int plotHomeAssignCost() {
        return ExfilCraftConfig.PLOT_HOME_ASSIGN_COST.get();
    }

    /** Makes the plot the player is in (or last visited) their home plot, for a level cost. */
    public static boolean assignHomePlot(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        UUID uuid = player.getUUID();
        PlayerHomeData data = ModAttachments.get(player);
        if (!data.homeCreated) return false;
        int idx = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
        if (idx < 0) idx = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
        // The home plot can't be assigned again, so no levels are charged for a no-op.
        if (idx == data.homeIndex()) {
            player.sendSystemMessage(Component.literal("This is already your home plot."), true);
            return false;
        }
        int cost = plotHomeAssignCost();
        if (player.experienceLevel < cost) {
            player.sendSystemMessage(Component.literal("Need " + cost + " level(s) to set your home plot."), true);
            return false;
        }
        if (cost > 0) player.giveExperienceLevels(-cost);
        data.homePlotIndex = idx;
        player.setData(ModAttachments.HOME_DATA.get(), data);
        refreshHomeOriginMirror(server, uuid, data);
        String nm = data.plotName(idx);
        player.sendSystemMessage(Component.literal("Home plot set to "
                + (nm != null && !nm.isEmpty() ? "\"" + nm + "\"" : "Plot " + (idx + 1))
                + " \u2014 friends visit here while you're offline."), false);
        return true;
    }

    /** Names the plot the player is in (or last visited), for a level cost. Names are cut to 32 chars. */
    public static boolean nameCurrentPlot(ServerPlayer player, String name) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) return false;
        // Cut after trimming, counting UTF-16 chars; a name of only whitespace was already
        // rejected above.
        if (trimmed.length() > 32) trimmed = trimmed.substring(0, 32);
        PlayerHomeData data = ModAttachments.get(player);
        if (!data.homeCreated) return false;
        int idx = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
        if (idx < 0) idx = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
        int cost = plotNameCost();
        if (player.experienceLevel < cost) {
            player.sendSystemMessage(Component.literal("Need " + cost + " levels to name a plot."), true);
            return false;
        }
        player.giveExperienceLevels(-cost);
        data.setPlotName(idx, trimmed);
        player.setData(ModAttachments.HOME_DATA.get(), data);
        player.sendSystemMessage(Component.literal("Named this plot \"" + trimmed + "\"."), false);
        return true;
    }

    /**
     * Teleports the player to one of their plots (its custom spawn if set, else
     * its surface), bringing leashed or ridden pets. Returns false for an invalid
     * index or when the player is already on that plot in their own home.
     */
    public static boolean teleportToPlot(ServerPlayer player, int plotIndex) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        UUID uuid = player.getUUID();
        PlayerHomeData data = ModAttachments.get(player);
        if (plotIndex < 0 || plotIndex >= data.plotCount()) return false;
        boolean onOwnHome = ModDimensions.isHomeLevel(player.level().dimension())
                && uuid.equals(ModDimensions.homeOwner(player.level().dimension()));
        // Travel is refused only when already on that plot in the player's own home; from another
        // dimension, the same index still teleports.
        if (onOwnHome && plotIndex == data.lastVisitedPlot) return false;
        data.lastVisitedPlot = plotIndex;
        player.setData(ModAttachments.HOME_DATA.get(), data);
        ServerLevel home = getOrCreateLevel(server, uuid);
        ensureTrader(home, data, uuid, plotIndex, data.plotOriginX(plotIndex), data.plotOriginZ(plotIndex),
                data.plotSizeAt(plotIndex));
        HomeSpawnPoint custom = resolveCustomSpawn(server, uuid, data, data.plotOriginX(plotIndex),
                data.plotOriginZ(plotIndex));
        float yaw = player.getYRot();
        BlockPos spawn;
        if (custom != null) {
            home.getChunk(custom.pos().getX() >> 4, custom.pos().getZ() >> 4);
            ensureStandable(home, custom.pos());
            spawn = custom.pos();
            yaw = custom.yaw();
        } else {
            spawn = plotSurface(home, data.plotOriginX(plotIndex), data.plotOriginZ(plotIndex));
        }
        // Leashed or ridden pets are gathered, because this travel can start outside the home
        // dimension.
        List<PetTravel.Companion> pets = PetTravel.gatherLeashedOrRidden(player);
        player.teleportTo(home, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), yaw,
                player.getXRot(), false);
        PetTravel.deliver(player, pets);
        PetTravel.reuniteMini(player);
        ResidentDeploy.reuniteInOwnHome(player);
        return true;
    }

    /** Teleports the player to a random surface spot inside their last visited plot. */
    public static void unstuck(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        UUID uuid = player.getUUID();
        PlayerHomeData data = ModAttachments.get(player);
        int i = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
        int ox = data.plotOriginX(i), oz = data.plotOriginZ(i);
        int size = data.plotSizeAt(i);
        ServerLevel home = getOrCreateLevel(server, uuid);
        RandomSource rng = home.getRandom();
        // Stay one block in from the edge when the plot is big enough.
        int lo = plotLo(size) + 1;
        int hi = plotHi(size) - 1;
        if (hi < lo) {
            lo = plotLo(size);
            hi = plotHi(size);
        }
        int x = ox + lo + rng.nextInt(hi - lo + 1);
        int z = oz + lo + rng.nextInt(hi - lo + 1);
        home.getChunk(x >> 4, z >> 4);
        int y = groundYForMarker(home, x, z) + 1;
        data.lastVisitedPlot = i;
        player.setData(ModAttachments.HOME_DATA.get(), data);
        List<PetTravel.Companion> pets = PetTravel.gatherInOwnHome(player);
        player.teleportTo(home, x + 0.5, y, z + 0.5, Set.of(), player.getYRot(), player.getXRot(), false);
        PetTravel.deliverInOwnHome(player, pets);
        PetTravel.reuniteMini(player);
        ResidentDeploy.reuniteInOwnHome(player);
        SquadHome.refreshGameMode(player);
    }

    /**
     * Loads every chunk of the outer square and, when enabled, turns blocks
     * matching the configured convert list into stone — in the ring between the
     * inner and outer square (the whole square when {@code innerSize} is 0).
     */
    private static void replaceRegion(ServerLevel level, int ox, int oz, int innerSize, int outerSize,
                                      boolean convertBlocks) {
        int oLo = plotLo(outerSize);
        int oHi = plotHi(outerSize);
        int iLo = plotLo(innerSize);
        int iHi = plotHi(innerSize);
        boolean hasInner = innerSize > 0;
        int minX = ox + oLo, maxX = ox + oHi;
        int minZ = oz + oLo, maxZ = oz + oHi;
        // An arithmetic shift floors negative coordinates. Example: x -17 is in chunk -2.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        // Chunks are loaded above whether or not conversion runs, so the square is always
        // generated.
        if (!ExfilCraftConfig.REPLACE_HOME_BLOCKS.get()) return;
        if (!convertBlocks) return;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int minY = level.getMinY();
        int maxY = level.getMaxY();
        ConvertMatcher conv = resolveConvertMatcher();
        BlockState stone = Blocks.STONE.defaultBlockState();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - ox, dz = z - oz;
                // The inner square is skipped, so an expansion converts only the newly added band.
                if (hasInner && dx >= iLo && dx <= iHi && dz >= iLo && dz <= iHi) continue;
                // Every Y from min to max inclusive is read. A 64-wide square over 384 levels is
                // about 1.6 million block reads.
                for (int y = minY; y <= maxY; y++) {
                    m.set(x, y, z);
                    if (conv.matches(level.getBlockState(m))) level.setBlock(m, stone, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Erects the plot boundary one block outside the plot: barriers in every
     * non-solid cell of the ring (waterlogged in water), leaves made persistent,
     * and, when enabled, an edge marker block at ground level whose replaced
     * blocks are remembered in {@code data}.
     */
    private static void buildPlotBoundary(ServerLevel level, PlayerHomeData data, int plotIndex, int ox, int oz,
                                          int plotSize) {
        // The ring lies one block outside the plot. Example: size 5 covers -2..2, so the ring is
        // at -3 and 3.
        int bLo = plotLo(plotSize) - 1;
        int bHi = plotHi(plotSize) + 1;
        int minY = level.getMinY();
        int maxY = level.getMaxY();
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        boolean useEdge = ExfilCraftConfig.USE_PLOT_EDGE_BLOCK.get();
        BlockState marker = useEdge ? edgeMarkerState(data) : null;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int cx = (ox + bLo) >> 4; cx <= (ox + bHi) >> 4; cx++) {
            for (int cz = (oz + bLo) >> 4; cz <= (oz + bHi) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        List<PlayerHomeData.EdgeBlock> newEdges = new ArrayList<>();
        for (int dx = bLo; dx <= bHi; dx++) {
            for (int dz = bLo; dz <= bHi; dz++) {
                // Skips every cell not on the square's edge.
                if (dx != bLo && dx != bHi && dz != bLo && dz != bHi) continue;
                int x = ox + dx, z = oz + dz;
                // The ground is measured before barriers go in. Barriers have collision, so a scan
                // afterwards would stop at them.
                int ySurf = useEdge ? groundYForMarker(level, x, z) : 0;
                for (int y = minY; y <= maxY; y++) {
                    m.set(x, y, z);
                    BlockState s = level.getBlockState(m);
                    // Bedrock is never replaced.
                    if (s.is(Blocks.BEDROCK)) continue;
                    if (s.is(BlockTags.LEAVES) && !s.getCollisionShape(level, m).isEmpty()) {
                        // Solid leaves already block the way; keep them from decaying.
                        if (s.hasProperty(LeavesBlock.PERSISTENT) && !s.getValue(LeavesBlock.PERSISTENT)) {
                            level.setBlock(m, s.setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_CLIENTS);
                        }
                    } else if (s.isAir() || s.getCollisionShape(level, m).isEmpty()) {
                        // Water cells get a waterlogged barrier so clearBoundary can put the water
                        // back.
                        boolean wet = s.getFluidState().is(FluidTags.WATER);
                        level.setBlock(m, wet ? barrier.setValue(BlockStateProperties.WATERLOGGED, true) : barrier,
                                Block.UPDATE_CLIENTS);
                    }
                }
                if (useEdge) {
                    m.set(x, ySurf, z);
                    if (!level.getBlockState(m).is(Blocks.BEDROCK)) {
                        // The replaced block is stored with plot-local offsets, so clearBoundary
                        // can restore it at the same origin.
                        newEdges.add(new PlayerHomeData.EdgeBlock(dx, dz, ySurf, level.getBlockState(m)));
                        level.setBlock(m, marker, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // Replaces the plot's whole edge record with this build's list.
        if (data != null) data.setPlotEdges(plotIndex, newEdges);
    }

    /**
     * Undoes {@link #buildPlotBoundary} for a plot of {@code oldSize}: barriers
     * back to air (or water), leaves back to decaying, and edge markers restored
     * from the remembered blocks — or, without a record, replaced by the
     * neighbouring ground block outside the ring.
     */
    private static void clearBoundary(ServerLevel level, PlayerHomeData data, int plotIndex, int ox, int oz,
                                      int oldSize) {
        int bLo = plotLo(oldSize) - 1;
        int bHi = plotHi(oldSize) + 1;
        int minY = level.getMinY();
        int maxY = level.getMaxY();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        // Uses the marker currently set in data, so setEdgeBlock has to clear before it changes
        // edgeBlockId.
        Block markerBlock = edgeMarkerState(data).getBlock();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int cx = (ox + bLo) >> 4; cx <= (ox + bHi) >> 4; cx++) {
            for (int cz = (oz + bLo) >> 4; cz <= (oz + bHi) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        for (int dx = bLo; dx <= bHi; dx++) {
            for (int dz = bLo; dz <= bHi; dz++) {
                if (dx != bLo && dx != bHi && dz != bLo && dz != bHi) continue;
                int x = ox + dx, z = oz + dz;
                for (int y = minY; y <= maxY; y++) {
                    m.set(x, y, z);
                    BlockState s = level.getBlockState(m);
                    // Every barrier in the ring is removed, whether or not buildPlotBoundary
                    // placed it.
                    if (s.is(Blocks.BARRIER)) {
                        boolean wet = s.hasProperty(BlockStateProperties.WATERLOGGED)
                                && s.getValue(BlockStateProperties.WATERLOGGED);
                        level.setBlock(m, wet ? water : air, Block.UPDATE_CLIENTS);
                    } else if (s.is(BlockTags.LEAVES) && s.hasProperty(LeavesBlock.PERSISTENT)
                            && s.getValue(LeavesBlock.PERSISTENT)) {
                        // Every persistent leaf in the ring goes back to decaying, even leaves
                        // that were persistent before the boundary was built.
                        level.setBlock(m, s.setValue(LeavesBlock.PERSISTENT, false), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        if (data != null && !data.plotEdges(plotIndex).isEmpty()) {
            for (PlayerHomeData.EdgeBlock e : data.plotEdges(plotIndex)) {
                m.set(ox + e.dx(), e.y(), oz + e.dz());
                // A marker the player has since replaced is left as is.
                if (!level.getBlockState(m).is(markerBlock)) continue;
                level.setBlock(m, e.state(), Block.UPDATE_CLIENTS);
            }
        } else {
            // With no record, the marker is found by rescanning the ring's ground level.
            for (int dx = bLo; dx <= bHi; dx++) {
                for (int dz = bLo; dz <= bHi; dz++) {
                    if (dx != bLo && dx != bHi && dz != bLo && dz != bHi) continue;
                    int x = ox + dx, z = oz + dz;
                    int y = groundYForMarker(level, x, z);
                    m.set(x, y, z);
                    if (level.getBlockState(m).is(Blocks.BEDROCK) || !level.getBlockState(m).is(markerBlock)) continue;
                    // Copy the ground block one step further out from the plot.
                    int sx = dx == bHi ? 1 : dx == bLo ? -1 : 0;
                    int sz = dz == bHi ? 1 : dz == bLo ? -1 : 0;
                    int nx = x + sx, nz = z + sz;
                    int ny = groundYForMarker(level, nx, nz);
                    BlockState natural = level.getBlockState(new BlockPos(nx, ny, nz));
                    // Air or fluid can't stand in for ground, so grass is used instead.
                    if (natural.isAir() || !natural.getFluidState().isEmpty()) {
                        natural = Blocks.GRASS_BLOCK.defaultBlockState();
                    }
                    level.setBlock(m, natural, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Grows a plot by {@code increment}, moving its boundary outward and re-stamping its residents. */
    public static void expandPlot(ServerLevel level, PlayerHomeData data, UUID uuid, int plotIndex, int increment) {
        int oldSize = data.plotSizeAt(plotIndex);
        int newSize = oldSize + increment;
        int ox = data.plotOriginX(plotIndex), oz = data.plotOriginZ(plotIndex);
        // The old ring is cleared with the old size before data takes the new size, because
        // clearBoundary locates the ring from oldSize.
        clearBoundary(level, data, plotIndex, ox, oz, oldSize);
        // oldSize as the inner square converts only the added band.
        replaceRegion(level, ox, oz, oldSize, newSize, ExfilCraftConfig.CONVERT_ORES_ON_EXPANSION.get());
        data.setPlotSize(plotIndex, newSize);
        // Built after setPlotSize so the new ring and plot containment both use the new size.
        buildPlotBoundary(level, data, plotIndex, ox, oz, newSize);
        ensureTrader(level, data, uuid, plotIndex, ox, oz, newSize);
        PlotResidents.restampPlot(level, ox, oz, newSize);
        MinecraftServer server = level.getServer();
        if (server != null) server.markWorldsDirty();
        ExfilCraft.LOGGER.info("Expanded plot {} for {} to size {} at ({},{})",
                plotIndex, uuid, newSize, ox, oz);
    }

    /**
     * Makes sure the plot has exactly one trader at its anchor: keeps the tracked
     * (or first found) loaded trader belonging to the plot, discards duplicates,
     * and spawns a new one only when no trader is tracked.
     */
    public static void ensureTrader(ServerLevel level, PlayerHomeData data, UUID uuid, int plotIndex, int ox, int oz,
                                    int plotSize) {
        int[] anchor = plotAnchor(data, plotIndex, ox, oz, plotSize);
        int x = anchor[0], z = anchor[1];
        // The anchor chunk is loaded before the ground scan and before searching for a trader
        // there.
        level.getChunk(x >> 4, z >> 4);
        int y = groundYForMarker(level, x, z) + 1;
        UUID tracked = data != null ? data.plotTraderId(plotIndex) : null;
        List<Villager> mine = new ArrayList<>();
        // Only loaded traders are found; a tracked trader in an unloaded chunk is invisible here.
        for (Villager t : level.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader)) {
            boolean isTracked = tracked != null && t.getUUID().equals(tracked);
            boolean inThisPlot = data != null
                    && data.plotIndexContaining(t.blockPosition().getX(), t.blockPosition().getZ()) == plotIndex;
            if (isTracked || inThisPlot) mine.add(t);
        }
        if (!mine.isEmpty()) {
            Villager keep = null;
            for (Villager t : mine) {
                if (tracked != null && t.getUUID().equals(tracked)) {
                    keep = t;
                    break;
                }
            }
            if (keep == null) keep = mine.get(0);
            // The kept trader is always moved back to the anchor, which follows a changed custom
            // spawn.
            keep.snapTo(x + 0.5, y, z + 0.5, keep.getYRot(), 0.0F);
            configureTrader(keep, uuid, data, plotIndex, ox, oz, plotSize);
            if (data != null) data.setPlotTraderId(plotIndex, keep.getUUID());
            for (Villager t : mine) {
                if (t != keep) t.discard();
            }
            return;
        }
        // A tracked trader that isn't loaded still exists; don't duplicate it.
        if (tracked != null) return;
        Villager spawned = spawnTrader(level, uuid, data, plotIndex, x, y, z, ox, oz, plotSize);
        if (spawned != null && data != null) data.setPlotTraderId(plotIndex, spawned.getUUID());
    }

    public static void ensureAllTraders(ServerLevel level, PlayerHomeData data, UUID uuid) {
        if (data == null) return;
        for (int i = 0; i < data.plotCount(); i++) {
            ensureTrader(level, data, uuid, i, data.plotOriginX(i), data.plotOriginZ(i), data.plotSizeAt(i));
        }
    }

    /**
     * Restores the current plot's trader; when none is loaded in the plot the
     * tracked id is dropped so a new one can spawn.
     */
    public static boolean resetTrader(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        UUID uuid = player.getUUID();
        PlayerHomeData data = ModAttachments.get(player);
        if (!data.homeCreated || !data.originSet || data.plotSize <= 0) return false;
        ServerLevel home = getOrCreateLevel(server, uuid);
        int idx = data.plotIndexContaining(player.blockPosition().getX(), player.blockPosition().getZ());
        if (idx < 0) idx = Math.max(0, Math.min(data.lastVisitedPlot, data.plotCount() - 1));
        int ox = data.plotOriginX(idx), oz = data.plotOriginZ(idx);
        // Loads the chunk of the default anchor column, origin + 2.
        home.getChunk((ox + 2) >> 4, (oz + 2) >> 4);
        boolean anyLoaded = false;
        for (Villager t : home.getEntities(EntityTypeTest.forClass(Villager.class), HomeDimensionManager::isTrader)) {
            if (data.plotIndexContaining(t.blockPosition().getX(), t.blockPosition().getZ()) == idx) {
                anyLoaded = true;
                break;
            }
        }
        // Dropping the id lets ensureTrader spawn a new trader instead of waiting for an unloaded
        // one.
        if (!anyLoaded) data.setPlotTraderId(idx, null);
        ensureTrader(home, data, uuid, idx, ox, oz, data.plotSizeAt(idx));
        return true;
    }

    public static boolean isTrader(Villager v) {
        // A villager without the tag counts as not a trader.
        return v.getPersistentData().getBooleanOr("exfilcraft:trader", false);
    }

    private static Villager spawnTrader(ServerLevel level, UUID owner, PlayerHomeData data, int plotIndex, int x, int y,
                                        int z, int ox, int oz, int plotSize) {
        Villager v = (Villager) ModEntities.PLOT_VILLAGER.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        // Nothing is tracked when creation fails, so a later ensureTrader tries again.
        if (v == null) return null;
        v.snapTo(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        v.setCustomName(Component.literal("Plot Trader"));
        // Tags and AI are set before the entity joins the level, so it is never present untagged.
        configureTrader(v, owner, data, plotIndex, ox, oz, plotSize);
        level.addFreshEntity(v);
        ExfilCraft.LOGGER.info("Spawned plot trader for {} at ({},{},{})", owner, x, y, z);
        return v;
    }

    /** Tags a villager as the plot's trader, storing its owner, plot bounds and anchor. */
    static void configureTrader(Villager v, UUID owner, PlayerHomeData data, int plotIndex, int ox, int oz,
                                int plotSize) {
        healTraderAi(v);
        if (v instanceof PlotVillagerEntity pv) pv.setTraderLook(true);
        v.setCustomNameVisible(true);
        int lo = plotLo(plotSize);
        int hi = plotHi(plotSize);
        CompoundTag tag = v.getPersistentData();
        tag.putBoolean("exfilcraft:trader", true);
        tag.putString("exfilcraft:owner", owner.toString());
        // Bounds are stored inclusive, matching plotLo and plotHi.
        tag.putInt("exfilcraft:plotMinX", ox + lo);
        tag.putInt("exfilcraft:plotMaxX", ox + hi);
        tag.putInt("exfilcraft:plotMinZ", oz + lo);
        tag.putInt("exfilcraft:plotMaxZ", oz + hi);
        int[] anchor = plotAnchor(data, plotIndex, ox, oz, plotSize);
        tag.putInt("exfilcraft:traderAnchorX", anchor[0]);
        tag.putInt("exfilcraft:traderAnchorZ", anchor[1]);
    }

    /**
     * Trader anchor column of a plot: its custom spawn if set, else two blocks
     * off the origin on both axes, clamped into the plot.
     */
    public static int[] plotAnchor(PlayerHomeData data, int plotIndex, int ox, int oz, int plotSize) {
        int lo = plotLo(plotSize);
        int hi = plotHi(plotSize);
        int ax = ox + 2;
        int az = oz + 2;
        if (data != null && data.hasPlotSpawn(plotIndex)) {
            PlayerHomeData.PlotSpawn s = data.plotSpawn(plotIndex);
            if (s != null) {
                ax = s.x();
                az = s.z();
            }
        }
        // Example: size 3 covers -1..1, so the default +2 is clamped to ox + 1.
        ax = Math.max(ox + lo, Math.min(ox + hi, ax));
        az = Math.max(oz + lo, Math.min(oz + hi, az));
        return new int[] { ax, az };
    }

    /**
     * Resets a trader's AI and state: AI on, behaviours cleared, floating in
     * water, invulnerable unless it is a resident, persistent, with its biome
     * look and job (none for a non-resident).
     */
    static void healTraderAi(Villager v) {
        if (v.isNoAi()) v.setNoAi(false);
        v.getBrain().removeAllBehaviors();
        NpcWater.ensureFloat(v);
        // Residents can be hurt; a non-resident trader is made invulnerable.
        if (PlotResidents.isResident(v)) {
            if (v.isInvulnerable()) v.setInvulnerable(false);
        } else if (!v.isInvulnerable()) {
            v.setInvulnerable(true);
        }
        v.setPersistenceRequired();
        PlotJobs.applyBiome(v);
        PlotJobs.applyJob(v, PlotResidents.isResident(v) ? PlotJobs.professionFor(v) : VillagerProfession.NONE);
    }

    /** The player's edge block, else the configured one, else smooth stone. */
    private static BlockState edgeMarkerState(PlayerHomeData data) {
        // An empty id counts as unset, just like null.
        String id = data != null && data.edgeBlockId != null && !data.edgeBlockId.isEmpty()
                ? data.edgeBlockId
                : ExfilCraftConfig.PLOT_EDGE_BLOCK.get();
        Identifier rl = Identifier.tryParse(id);
        Block block = rl == null ? null : BuiltInRegistries.BLOCK.getOptional(rl).orElse(null);
        if (block == null) {
            ExfilCraft.LOGGER.warn("Invalid plot edge block '{}', using minecraft:smooth_stone", id);
            block = Blocks.SMOOTH_STONE;
        }
        return block.defaultBlockState();
    }

    /** Sets the player's edge block and redraws every plot's boundary with it. */
    public static boolean setEdgeBlock(ServerPlayer player, String blockId) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        PlayerHomeData data = ModAttachments.get(player);
        if (!data.homeCreated || !data.originSet || data.plotSize <= 0) return false;
        ServerLevel home = getOrCreateLevel(server, player.getUUID());
        // Cleared with the old marker before edgeBlockId changes, so the old markers can still be
        // recognised and restored.
        for (int i = 0; i < data.plotCount(); i++) {
            if (data.plotSizeAt(i) <= 0) continue;
            clearBoundary(home, data, i, data.plotOriginX(i), data.plotOriginZ(i), data.plotSizeAt(i));
        }
        // An empty id is stored as null, which returns to the configured block.
        data.edgeBlockId = blockId != null && !blockId.isEmpty() ? blockId : null;
        for (int i = 0; i < data.plotCount(); i++) {
            if (data.plotSizeAt(i) <= 0) continue;
            buildPlotBoundary(home, data, i, data.plotOriginX(i), data.plotOriginZ(i), data.plotSizeAt(i));
        }
        return true;
    }

    public enum SetSpawnResult {
        OK,
        NO_HOME,
        NOT_HOME_DIM,
        NOT_ON_OWN_PLOT
    }

    /** Sets the spawn point of the plot the player is standing on in their own home. */
    public static SetSpawnResult setCustomSpawn(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return SetSpawnResult.NO_HOME;
        PlayerHomeData data = ModAttachments.get(player);
        if (!data.homeCreated || !data.originSet || data.plotSize <= 0) return SetSpawnResult.NO_HOME;
        UUID owner = ModDimensions.homeOwner(player.level().dimension());
        // Only the owner's own home dimension accepts a spawn; a friend's home is refused.
        if (owner == null || !owner.equals(player.getUUID())) return SetSpawnResult.NOT_HOME_DIM;
        BlockPos feet = player.blockPosition();
        int idx = data.plotIndexContaining(feet.getX(), feet.getZ());
        if (idx < 0) return SetSpawnResult.NOT_ON_OWN_PLOT;
        // The yaw is stored too, so arrivals face the way the player faced when setting it.
        data.setPlotSpawn(idx, feet.getX(), feet.getY(), feet.getZ(), player.getYRot());
        player.setData(ModAttachments.HOME_DATA.get(), data);
        refreshHomeOriginMirror(server, player.getUUID(), data);
        // The trader anchor follows the spawn point.
        ensureTrader(player.level(), data, player.getUUID(), idx, data.plotOriginX(idx), data.plotOriginZ(idx),
                data.plotSizeAt(idx));
        return SetSpawnResult.OK;
    }

    /**
     * Y of the topmost solid ground block in the column, skipping blocks without
     * collision and those tagged {@code PLOT_CLEAR}.
     */
    private static int groundYForMarker(ServerLevel level, int x, int z) {
        // The heightmap gives the first free Y above the column, so -1 is the top motion-blocking
        // block.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Stops above the minimum Y, so a column with no ground returns the minimum Y.
        for (; y > level.getMinY(); y--) {
            m.set(x, y, z);
            BlockState s = level.getBlockState(m);
            // Tagged blocks and blocks without collision do not count as ground, so markers and
            // spawns sit under plants.
            boolean veg = isPlotClear(s) || s.getCollisionShape(level, m).isEmpty();
            if (!veg && !s.isAir()) break;
        }
        return y;
    }

    private static boolean isPlotClear(BlockState s) {
        return s.is(ModTags.Blocks.PLOT_CLEAR);
    }

    /** Blocks and block tags that {@link #replaceRegion} converts to stone. */
    private record ConvertMatcher(Set<Block> blocks, List<TagKey<Block>> tags) {
        boolean matches(BlockState s) {
            if (blocks.contains(s.getBlock())) return true;
            for (TagKey<Block> t : tags) {
                if (s.is(t)) return true;
            }
            return false;
        }
    }

    /** Parses the configured convert list; entries starting with '#' are block tags. */
    private static ConvertMatcher resolveConvertMatcher() {
        Set<Block> blocks = new HashSet<>();
        List<TagKey<Block>> tags = new ArrayList<>();
        for (String raw : ExfilCraftConfig.HOME_STONE_CONVERT_BLOCKS.get()) {
            String e = raw == null ? "" : raw.trim();
            if (e.isEmpty()) continue;
            // A '#' prefix marks a block tag rather than a single block.
            if (e.startsWith("#")) {
                Identifier id = Identifier.tryParse(e.substring(1));
                if (id != null) {
                    tags.add(TagKey.create(Registries.BLOCK, id));
                } else {
                    ExfilCraft.LOGGER.warn("homeStoneConvertBlocks: bad tag '{}'", e);
                }
                continue;
            }
            Identifier id = Identifier.tryParse(e);
            Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
            if (block != null) {
                blocks.add(block);
            } else {
                ExfilCraft.LOGGER.warn("homeStoneConvertBlocks: unknown block '{}'", e);
            }
        }
        return new ConvertMatcher(blocks, tags);
    }
}
