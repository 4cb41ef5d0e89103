package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.mixin.MinecraftServerAccessor;
import com.renrito.exfilcraft.raid.CopyStamp;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Creates raid and template levels at runtime: the level stem is published through
 * {@link DimensionRegistries}, then the {@link ServerLevel} is built directly and added to the server's levels.
 */
public final class RaidDimensionManager {
    private RaidDimensionManager() {
    }

    /**
     * The raid levels that are currently loaded. Raid levels that do not exist yet are not created here.
     */
    public static List<ServerLevel> existingRaidLevels(MinecraftServer server) {
        // Order follows RaidMapRegistry.all(). Maps whose level is not loaded are skipped, so the
        // list is empty when no raid level is loaded.
        List<ServerLevel> out = new ArrayList<>();
        for (RaidMap map : RaidMapRegistry.all()) {
            ServerLevel level = server.getLevel(ModDimensions.raidLevelKey(map.id()));
            if (level != null) {
                out.add(level);
            }
        }
        return out;
    }

    /**
     * True iff this raid dim's folder on disk already has a {@code region} or {@code data} directory.
     * Any error while resolving the path yields false.
     */
    public static boolean hasSavedRaidLevel(MinecraftServer server, String mapId) {
        // Any exception from the storage accessor or the path lookup ends here as false, never
        // propagating to the caller.
        try {
            Path dir =
                    ((MinecraftServerAccessor) server)
                            .exfilcraft$getStorageSource()
                            .getDimensionPath(ModDimensions.raidLevelKey(mapId));
            // Either subfolder is enough. A missing dimension folder, or one holding neither
            // folder, counts as not saved.
            return Files.isDirectory(dir.resolve("region"))
                    || Files.isDirectory(dir.resolve("data"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the raid level for {@code mapId}, creating and registering it if it is not loaded yet.
     * Throws {@link IllegalArgumentException} for an unknown map. End-type maps are built with a
     * worldgen seed derived from the world seed, the map id and the map's salt in {@link RaidSeedRegistry}.
     */
    public static ServerLevel getOrCreateRaidLevel(MinecraftServer server, String mapId) {
        ResourceKey<Level> levelKey = ModDimensions.raidLevelKey(mapId);
        // Repeat calls for the same id return the loaded level and never register the stem a
        // second time.
        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) {
            return existing;
        }
        // The registry is consulted only when no level is loaded. A loaded level is returned even
        // if its map is no longer in RaidMapRegistry.
        RaidMap map = RaidMapRegistry.get(mapId)
                .orElseThrow(() -> new IllegalArgumentException("Unknown raid map: " + mapId));

        var dimensionTypes = server.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
        Holder<DimensionType> typeHolder = dimensionTypes.getOrThrow(map.dimensionTypeKey());
        ChunkGenerator generator = map.source().createGenerator(server);
        LevelStem stem = new LevelStem(typeHolder, generator);
        ResourceKey<LevelStem> stemKey = ModDimensions.raidStemKey(mapId);
        DimensionRegistries.registerStem(server, stemKey, stem);

        ServerLevelData overworldData = server.getWorldData().overworldData();
        // Level data is derived from the overworld's, so the raid level keeps no level data of its
        // own.
        DerivedLevelData derivedLevelData = new DerivedLevelData(server.getWorldData(), overworldData);
        // The biome zoom seed always comes from the overworld seed, even when the worldgen seed
        // below is replaced.
        long biomeZoomSeed = BiomeManager.obfuscateSeed(server.overworld().getSeed());
        // Only End-type maps get a custom seed. Every other type keeps the world seed.
        boolean raidSeedFrozen = (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE));
        long worldSeed = server.overworld().getSeed();
        Long customSeed = null;
        if (raidSeedFrozen) {
            RaidSeedRegistry regs = RaidSeedRegistry.get(server);
            // A map never salted reads 0 here, so its first seed is worldSeed mixed with the map
            // id alone.
            int salt = regs.saltFor(mapId);
            customSeed = RaidSeedRegistry.seedFor(worldSeed, mapId, salt);
        }
        // Expose the custom seed through ReseedContext while the level is being constructed.
        ServerLevel newLevel;
        if (customSeed != null) {
            // Set only for a custom seed. The finally block clears it in every case, so a throwing
            // constructor cannot leave a stale seed for the next level built on this thread.
            ReseedContext.set(customSeed);
        }
        try {
            newLevel = new ServerLevel(
                    server,
                    Util.backgroundExecutor(),
                    ((MinecraftServerAccessor) server).exfilcraft$getStorageSource(),
                    derivedLevelData,
                    levelKey,
                    stem,
                    false, // not debug
                    biomeZoomSeed,
                    List.of(), // no custom spawners
                    true // tick time
                    );
        } finally {
            ReseedContext.clear();
        }
        // ReseedContext is already cleared at this point, so the custom seed is also stored on the
        // level itself.
        if (customSeed != null) {
            ((ExfilSeededLevel) newLevel).exfilcraft$setSeed(customSeed);
        }

        // Register the level, hook up the world border, announce the load.
        MinecraftServerAccessor msAccess = (MinecraftServerAccessor) server;
        Map<ResourceKey<Level>, ServerLevel> serverLevels = msAccess.exfilcraft$getLevels();

        // The level is in the server map before the Load event is posted, so listeners can already
        // find it through server.getLevel.
        serverLevels.put(levelKey, newLevel);
        server.markWorldsDirty();
        newLevel.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
        server.getPlayerList().addWorldborderListener(newLevel);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));

        // Runs after the Load event, once the level is registered.
        RaidManager.warmNoiseRouter(newLevel);

        if (raidSeedFrozen) {
            ExfilCraft.LOGGER.info(
                    "Created raid dimension {} (reseed: salt {} -> worldgen seed {})",
                    levelKey.identifier(), RaidSeedRegistry.get(server).saltFor(mapId), customSeed);
        } else {
            ExfilCraft.LOGGER.info("Created raid dimension {}", levelKey.identifier());
        }

        // Shiftable maps with a new seed per reset pick their window origin once, when the level is created.
        if (RaidManager.isShiftableMap(map) && (boolean) ExfilCraftConfig.NEW_SEED_PER_RESET.get()) {
            RaidData rdata = RaidData.get(newLevel);
            if (!rdata.hasOrigin()) {
                int[] origin = RaidManager.pickWindowOrigin(
                        server, generator, map, rdata);
                // origin[0] and origin[1] are the chosen cell, and the log and copy stamp below
                // use the same pair.
                rdata.setOrigin(origin[0], origin[1]);
                ExfilCraft.LOGGER.info("Region-shift origin for {} set at creation -> ({},{})",
                        levelKey.identifier(), origin[0], origin[1]);
                // Deep Dark maps get their template regions copy-stamped at the chosen origin.
                if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
                    CopyStamp.CopyPlan plan =
                            CopyStamp.prepareTemplate(
                                    server, map.id(), origin[0], origin[1], map.mapSize());
                    // A null plan skips stamping, but the origin set above stays.
                    if (plan != null) {
                        int n = CopyStamp.copyRegions(plan);
                        ExfilCraft.LOGGER.info(
                                "Deep Dark: copy-stamped {} template region(s) into fresh raid dim at cell ({},{})",
                                n, origin[0], origin[1]);
                    }
                }
            }
        }

        // Both hooks run for every raid level, after any origin is chosen.
        RaidManager.onRaidLevelRecreated(newLevel);
        RaidManager.onRaidLevelCreatedAtBoot(newLevel);
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            // Gateways are scheduled only for End-type maps.
            EndGatewayPlacer.scheduleGateways(newLevel);
        }

        return newLevel;
    }

    /**
     * Returns the copy-stamp template level for {@code mapId}, creating and registering it if it is not
     * loaded yet. Throws {@link IllegalArgumentException} for an unknown map. Unlike a raid level it gets
     * no world-border wiring, does not tick time and has no raid bring-up.
     */
    public static ServerLevel getOrCreateTemplateLevel(MinecraftServer server, String mapId) {
        // Template keys are separate from raid keys, so the template and raid levels of one map
        // can be loaded at once.
        ResourceKey<Level> levelKey = ModDimensions.templateLevelKey(mapId);
        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) {
            return existing;
        }
        RaidMap map = RaidMapRegistry.get(mapId)
                .orElseThrow(() -> new IllegalArgumentException("Unknown raid map (template): " + mapId));

        var dimensionTypes = server.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
        Holder<DimensionType> typeHolder = dimensionTypes.getOrThrow(map.dimensionTypeKey());
        ChunkGenerator generator = map.source().createGenerator(server);
        LevelStem stem = new LevelStem(typeHolder, generator);
        ResourceKey<LevelStem> stemKey = ModDimensions.templateStemKey(mapId);
        DimensionRegistries.registerStem(server, stemKey, stem);

        ServerLevelData overworldData = server.getWorldData().overworldData();
        DerivedLevelData derivedLevelData = new DerivedLevelData(server.getWorldData(), overworldData);
        // Templates never get a custom seed, even for End-type maps.
        long biomeZoomSeed = BiomeManager.obfuscateSeed(server.overworld().getSeed());
        ServerLevel newLevel = new ServerLevel(
                server,
                Util.backgroundExecutor(),
                ((MinecraftServerAccessor) server).exfilcraft$getStorageSource(),
                derivedLevelData,
                levelKey,
                stem,
                false, // not debug
                biomeZoomSeed,
                List.of(), // no custom spawners
                false // no time ticking
                );

        MinecraftServerAccessor msAccess = (MinecraftServerAccessor) server;
        Map<ResourceKey<Level>, ServerLevel> serverLevels = msAccess.exfilcraft$getLevels();
        // Unlike a raid level, there is no world-border listener, noise warm-up or raid hook here.
        serverLevels.put(levelKey, newLevel);
        server.markWorldsDirty();
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));
        ExfilCraft.LOGGER.info("Created copy-stamp template dimension {}", levelKey.identifier());
        return newLevel;
    }
}
