package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.mixin.MinecraftServerAccessor;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidReset;
import com.renrito.exfilcraft.raid.SchematicSupport;
import com.renrito.exfilcraft.raid.SpongeSchematic;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * The lobby dimension: a structure-free copy of the overworld generator
 * (see {@link HomeDimensionManager}) with an authored village stamped over
 * the site. Signs in the village mark the spawn, the extraction portal(s)
 * and the trader stalls; they are consumed when the village is built. The
 * world border is set from {@link ExfilCraftConfig#LOBBY_MAP_SIZE}.
 */
public final class LobbyManager {

    public static final int DEFAULT_PLATFORM_Y = 64;

    private LobbyManager() {}

    /**
     * Floor Y of the current lobby build &mdash; set by {@link #initialize} on a
     * build and re-read from {@link LobbyBuildData} on a reload.
     */
    private static int platformY = DEFAULT_PLATFORM_Y;

    /** The Outpost anchor. (0,0) until a lobby is built/reloaded. */
    private static int siteX = 0;
    private static int siteZ = 0;

    /** The seed the live lobby was generated with &mdash; resolved in
     *  {@link #getOrCreateLevel}. This (not {@link LobbyBuildData#seed()}, the
     *  last-built seed) drives the {@link ExfilSeededLevel} tag and
     *  {@link ReseedContext}. */
    private static long activeSeed;

    public static int siteX() { return siteX; }
    public static int siteZ() { return siteZ; }
    /** The live island floor Y. */
    public static int platformY() { return platformY; }

    /** Radius, in chunks, of the ticket keeping the market around the site loaded. */
    public static final int MARKET_TICKET_RADIUS = 3;

    /** The chunk containing the site &mdash; the center of the market load ring. */
    public static ChunkPos marketCenterChunk() {
        // An arithmetic shift floors negative coordinates, so siteX -1 maps to chunk -1, not 0.
        return new ChunkPos(siteX >> 4, siteZ >> 4);
    }

    /**
     * Keep the market around the site loaded with a {@link TicketType#PORTAL}
     * ticket, so the village and its residents stay present with no players
     * near. Re-asserted by {@link #getOrCreateLevel} and every {@link #tick}.
     */
    public static void holdMarketTicket(ServerLevel lobby) {
        lobby.getChunkSource().addTicketWithRadius(
                TicketType.PORTAL, marketCenterChunk(), MARKET_TICKET_RADIUS);
    }

    /**
     * The <b>legacy</b> spawn &mdash; a point in front of the site, kept as the
     * last-ditch fallback for a build that captured no spawn.
     */
    public static BlockPos legacySpawn() {
        // Six blocks toward +Z from the site, one above the floor.
        return new BlockPos(siteX, platformY() + 1, siteZ + 6);
    }

    /**
     * Support block of the fallback portal frame, stamped by {@link #initialize}
     * when the village has no usable {@code portal} sign.
     */
    private static BlockPos portalAnchor() {
        // This sits two blocks toward -X from the site. The fallback sets portalCenter at the site
        // itself with an X axis.
        return new BlockPos(siteX - 2, platformY() + 1, siteZ);
    }

    /**
     * The authored village template ({@code exfilcraft:trading_lobby}). Its
     * portal(s), spawn and traders are wired with signs &mdash; see
     * {@link #scanSigns}.
     */
    private static final Identifier VILLAGE_STRUCTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "trading_lobby");

    /** Largest number of cells the portal flood-fill accepts before treating
     *  the opening as not an enclosed plane. */
    private static final int PORTAL_FILL_CAP = 64;

    /** Cell of the village's {@code spawn} sign; {@code null} when none was placed. */
    private static BlockPos spawnOverride = null;
    /** Centre of the first filled portal plane, and the plane axis.
     *  {@code null} until a portal is wired. */
    private static BlockPos portalCenter = null;
    private static Direction.Axis portalAxis = null;
    /** Floor cell + yaw under the {@code spawn} sign. When present it is the
     *  whole spawn. */
    private static BlockPos signSpawn = null;
    private static float signSpawnYaw = 0f;
    /** Spawn restored from the level's persisted {@link LobbySpawnData} on a
     *  reload. {@code null} until a capture has been stored. */
    private static BlockPos reloadedSpawn = null;
    private static float reloadedYaw = 0f;

    /** Distance out from the portal plane to place the spawn. */
    private static final int SPAWN_FRONT_OFFSET = 2;

    /** Persistent-data keys holding a lobby villager's stall anchor and yaw. */
    private static final String K_LX = "exfilcraft:lobbyAnchorX";
    private static final String K_LZ = "exfilcraft:lobbyAnchorZ";
    private static final String K_LYAW = "exfilcraft:lobbyYaw";

    /** Horizontal direction out of the portal plane toward the spawn side
     *  (perpendicular to the portal axis); positive when no spawn sign was
     *  found, {@code SOUTH} when no portal plane is known. */
    private static Direction marketDir() {
        if (portalCenter != null && portalAxis != null) {
            // The spawn side lies along the horizontal axis perpendicular to the portal plane.
            Direction.Axis walk = portalAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            int delta;
            if (spawnOverride != null) {
                delta = walk == Direction.Axis.Z
                        ? spawnOverride.getZ() - portalCenter.getZ()
                        : spawnOverride.getX() - portalCenter.getX();
            } else {
                delta = 1;
            }
            // A delta of zero, with the spawn sign level with the portal centre on that axis,
            // counts as the positive side.
            Direction.AxisDirection ad = delta >= 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE;
            return Direction.fromAxisAndDirection(walk, ad);
        }
        return Direction.SOUTH;
    }

    public static BlockPos spawnPos() {
        // An authored spawn sign wins outright.
        if (signSpawn != null) return signSpawn;
        // A wired portal but no spawn sign: stand a short step out of the portal.
        if (portalCenter != null) return portalCenter.relative(marketDir(), SPAWN_FRONT_OFFSET);
        // A reload (level not initialized this session): the captured spawn.
        if (reloadedSpawn != null) return reloadedSpawn;
        // No capture at all: legacy spot.
        return legacySpawn();
    }

    public static float spawnYaw() {
        if (signSpawn != null) return signSpawnYaw;
        // Reload without a wired portal → saved yaw; otherwise face marketDir.
        if (portalCenter == null && reloadedSpawn != null) return reloadedYaw;
        return marketDir().toYRot();
    }

    /**
     * Teleport a player into the lobby at its spawn, facing {@link #spawnYaw}.
     */
    public static void enter(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerLevel lobby = getOrCreateLevel(server);
        BlockPos spawn = spawnPos();
        // Load the spawn chunk before teleporting into it.
        lobby.getChunk(spawn.getX() >> 4, spawn.getZ() >> 4);
        // Led or ridden pets come along, as on every trip between home, lobby and raids.
        List<com.renrito.exfilcraft.pet.PetTravel.Companion> pets =
                com.renrito.exfilcraft.pet.PetTravel.gatherLeashedOrRidden(player);
        player.teleportTo(lobby, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                java.util.Set.of(), spawnYaw(), 0f, false);
        com.renrito.exfilcraft.pet.PetTravel.deliver(player, pets);
        syncLobbyTime(lobby, player);
    }

    /** Hook for keeping a lobby player's time in step; currently does nothing. */
    private static void syncLobbyTime(ServerLevel lobby, ServerPlayer player) {
    }

    /**
     * Strip every lobby villager of its brain behaviors, wake it, make it
     * invulnerable, keep Faction Officers' look, and pin it to its stall; then
     * drop duplicate residents.
     */
    private static void controlLobbyVillagers(ServerLevel lobby) {
        lobby.getEntities(EntityTypeTest.forClass(Villager.class), v -> true)
                .forEach(v -> {
                    // The AI is kept on while all brain behaviours are removed. The villager keeps
                    // ticking but has nothing that walks it away, and pinLobbyVillager holds it in
                    // place.
                    if (v.isNoAi()) v.setNoAi(false);
                    v.getBrain().removeAllBehaviors();
                    if (v.isSleeping()) v.stopSleeping();
                    if (!v.isInvulnerable()) v.setInvulnerable(true);
                    if (LobbyVillagers.isFactionOfficer(v)) {
                        LobbyVillagers.ensureFactionOfficerLook(v);
                    }
                    pinLobbyVillager(lobby, v);
                });
        // Deduping runs after every villager has been pinned, so a discarded duplicate may already
        // have had a stall stamped.
        dedupeLobbyEntities(lobby);
    }

    /**
     * Keep one lobby resident on its stall anchor. The anchor and yaw live in
     * the villager's persistent data; a villager without one adopts its
     * current position and yaw.
     */
    private static void pinLobbyVillager(ServerLevel lobby, Villager v) {
        CompoundTag tag = v.getPersistentData();
        if (!tag.contains(K_LX)) {
            // Math.floor, not a cast: x -0.3 must map to cell -1, while a cast would truncate it
            // to 0.
            tag.putInt(K_LX, (int) Math.floor(v.getX()));
            tag.putInt(K_LZ, (int) Math.floor(v.getZ()));
        }
        if (!tag.contains(K_LYAW)) {
            tag.putFloat(K_LYAW, v.getYRot());
        }

        // The defaults only matter if the keys are absent, which the writes just above rule out.
        int ax = tag.getIntOr(K_LX, (int) Math.floor(v.getX()));
        int az = tag.getIntOr(K_LZ, (int) Math.floor(v.getZ()));
        ServerPlayer customer = LobbyTalk.talkingPlayer(lobby.getServer(), lobby, v);
        // Face the customer while trading; otherwise the stored stall yaw. Feet
        // snap to the floor cell under the anchor.
        float yaw = customer != null ? faceYaw(v, customer) : tag.getFloatOr(K_LYAW, v.getYRot());
        v.getNavigation().stop();
        v.setDeltaMovement(Vec3.ZERO);
        // The search starts one cell above the feet. If the feet cell itself is solid, the
        // resident is lifted onto it; otherwise it is dropped to the first floor below.
        int floorY = floorUnderSign(lobby, new BlockPos(ax, v.getBlockY() + 1, az)).getY();
        // The 0.02 tolerance avoids re-snapping every pass over tiny height drift. Position is
        // only forced when the resident is off its anchor cell or off the floor.
        if (v.getBlockX() != ax || v.getBlockZ() != az || Math.abs(v.getY() - floorY) > 0.02) {
            v.snapTo(ax + 0.5, floorY, az + 0.5, yaw, 0f);
        }

        // Body and head are set along with yaw, so the resident faces this way even on passes
        // where no snap happens.
        v.setYRot(yaw);
        v.setYBodyRot(yaw);
        v.setYHeadRot(yaw);
    }

    /** Yaw that turns {@code v} toward {@code target}. */
    private static float faceYaw(Entity v, ServerPlayer target) {
        double dx = target.getX() - v.getX();
        double dz = target.getZ() - v.getZ();
        // Coincident positions leave the angle undefined, so the current yaw is kept.
        if (dx * dx + dz * dz < 1.0e-6) return v.getYRot();
        // Minecraft yaw 0 faces +Z, so the atan2 angle from +X is shifted by -90. A target
        // straight at +Z gives atan2 = 90, so yaw 0. A target at +X gives yaw -90, which faces
        // east.
        return (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
    }

    /**
     * Keep at most one living villager per lobby job, one per vanilla
     * profession for villagers without a lobby job, and one animal per
     * species. Faction Officers are excluded.
     */
    private static void dedupeLobbyEntities(ServerLevel lobby) {
        Set<String> seenJob = new HashSet<>();
        Set<ResourceKey<VillagerProfession>> seenProf = new HashSet<>();
        for (Villager v : lobby.getEntities(EntityTypeTest.forClass(Villager.class), x -> true)) {
            if (!v.isAlive()) continue;
            if (LobbyVillagers.isFactionOfficer(v)) continue;
            String job = LobbyVillagers.jobOf(v);
            if (!job.isEmpty()) {
                // The first villager met with a given job survives. Which one that is depends on
                // the entity iteration order.
                if (!seenJob.add(job)) v.discard();
                continue;
            }
            var key = v.getVillagerData().profession().unwrapKey().orElse(null);
            // Villagers whose profession has no registry key are never deduped.
            if (key == null || seenProf.add(key)) continue;
            v.discard();
        }
        // Animals are deduped across every loaded entity of the lobby, not only the market area.
        Set<EntityType<?>> seenAnimal = new HashSet<>();
        for (Animal a : lobby.getEntities(EntityTypeTest.forClass(Animal.class), x -> true)) {
            if (!a.isAlive()) continue;
            if (seenAnimal.add(a.getType())) continue;
            a.discard();
        }
    }

    /**
     * Villager yaw for a marker sign, from its block state: wall signs'
     * {@code HORIZONTAL_FACING}, standing signs' {@code ROTATION_16}. Otherwise
     * the yaw from the sign toward the site centre.
     */
    private static float signYaw(BlockState sign, BlockPos pos) {
        if (sign.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return sign.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();
        }
        if (sign.hasProperty(BlockStateProperties.ROTATION_16)) {
            return RotationSegment.convertToDegrees(sign.getValue(BlockStateProperties.ROTATION_16));
        }
        // The same atan2 minus 90 conversion as faceYaw, aimed from the sign cell's centre toward
        // the site.
        return (float) (Math.atan2(siteZ - (pos.getZ() + 0.5), siteX - (pos.getX() + 0.5)) * (180.0 / Math.PI)) - 90.0f;
    }

    /** The first cell at or below a marker that stands on a collidable block,
     *  searched at most {@link #FLOOR_MAX_DROP} cells down; the sign's own
     *  cell when none is found. */
    private static BlockPos floorUnderSign(ServerLevel lobby, BlockPos signPos) {
        BlockPos.MutableBlockPos m = signPos.mutable();
        // The search stops after 12 steps or at the world's minimum Y, whichever comes first. For
        // example, a sign at y 70 above a solid block at y 66 returns y 67 after three moves down.
        for (int drop = 0; drop < FLOOR_MAX_DROP && m.getY() > lobby.getMinY(); drop++) {
            if (!lobby.getBlockState(m.below()).getCollisionShape(lobby, m.below()).isEmpty()) {
                return m.immutable();
            }
            m.move(Direction.DOWN);
        }
        // When no floor is found, the sign's own cell is used as is.
        return signPos;
    }

    /** Vertical search limit for a stall's floor. */
    private static final int FLOOR_MAX_DROP = 12;

    /** Record a villager's stall anchor and yaw in its persistent data. */
    private static void stampStall(Villager v, BlockPos feet, float yaw) {
        if (v == null) return;
        v.getPersistentData().putInt(K_LX, feet.getX());
        v.getPersistentData().putInt(K_LZ, feet.getZ());
        v.getPersistentData().putFloat(K_LYAW, yaw);
    }

    /* ---------- tick (hub) ---------- */

    /**
     * Per server tick: hold the market ticket, run the villager control pass
     * every 20 ticks, recover players who fell below the lobby, and send
     * players standing in an extraction portal home.
     */
    public static void tick(MinecraftServer server) {
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) return;
        holdMarketTicket(lobby);
        // 20-tick cadence for the per-entity control passes.
        final boolean once = server.getTickCount() % 20 == 0;
        if (once) controlLobbyVillagers(lobby);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.level() != lobby) continue;
            if (once) syncLobbyTime(lobby, p);
            // Below the floor of the world → recover to the lobby spawn.
            if (p.getY() < lobby.getMinY() + 4) {
                enter(p);
                // Standing in a portal block → go home.
            } else if (lobby.getBlockState(p.blockPosition()).getBlock()
                    instanceof ExtractionPortalBlock) {
                // Led or ridden pets go home too: teleportToHome takes along only what is in the home.
                List<com.renrito.exfilcraft.pet.PetTravel.Companion> pets =
                        com.renrito.exfilcraft.pet.PetTravel.gatherLeashedOrRidden(p);
                SquadHome.teleportToHome(p, RaidManager.consumeDeployFrom(p));
                com.renrito.exfilcraft.pet.PetTravel.deliver(p, pets);
            }
        }
    }

    /* ---------- level lifecycle ---------- */

    /**
     * Get or create the lobby level. A live level has its recorded site
     * re-attached and its build checked. Otherwise the level is created from a
     * structure-free copy of the overworld generator, discarding stale files
     * first, and the village is built unless a recorded build is reloaded.
     */
    public static ServerLevel getOrCreateLevel(MinecraftServer server) {
        ResourceKey<Level> levelKey = ModDimensions.lobbyLevelKey();
        ServerLevel existing = server.getLevel(levelKey);
        if (existing != null) {
            // Already live: re-attach the recorded site.
            LobbyBuildData rec = LobbyBuildData.get(server);
            if (rec.built()) {
                platformY = rec.platformY();
                siteX = rec.siteX();
                siteZ = rec.siteZ();
            }
            ensureBuilt(existing);
            // No portal wired this session: use the level's saved spawn.
            if (portalCenter == null) {
                LobbySpawnData saved = LobbySpawnData.get(existing);
                if (saved.captured()) { reloadedSpawn = saved.spawn(); reloadedYaw = saved.yaw(); }
            }
            holdMarketTicket(existing);
            return existing;
        }

        MinecraftServer server2 = server;
        Holder<DimensionType> typeHolder = server2.registryAccess()
                .lookupOrThrow(Registries.DIMENSION_TYPE)
                .getOrThrow(ModDimensions.LOBBY_TYPE);

        // Config + on-disk + recorded state decide what happens to the saved
        // world, and which seed to generate with.
        LobbyBuildData build = LobbyBuildData.get(server);
        // On-disk state is sampled before any deletion below. Both seedFor and the legacy/stale
        // decisions use this snapshot.
        final boolean onDisk = lobbyFilesExist(server);
        long seed = seedFor(server, build, onDisk);
        activeSeed = seed;
        // Files on disk without a build record: an old lobby to replace.
        final boolean legacy = !build.built() && onDisk;
        if (build.built() && !onDisk) {
            // The files are gone but the record remains: forget the record.
            ExfilCraft.LOGGER.info("The lobby dimension was deleted from disk — building a fresh one");
            build.clear();
        } else if (legacy || build.stale(seed, ExfilCraftConfig.LOBBY_PLATFORM_Y.get())) {
            // Forget the recorded build only after its old files are actually deleted.
            if (discardLobbyFiles(server, build, seed)) build.clear();
        }

        // Register the lobby stem on a structure-free copy of the overworld generator.
        ChunkGenerator generator = HomeDimensionManager.structureFreeCopyOfOverworld(server);
        LevelStem stem = new LevelStem(typeHolder, generator);
        DimensionRegistries.registerStem(server, ModDimensions.lobbyStemKey(), stem);

        // Mirror the overworld's derived data and construct the level with the
        // obfuscated biome-zoom seed; ReseedContext carries the resolved seed
        // during construction.
        ServerLevelData overworldData = server2.getWorldData().overworldData();
        DerivedLevelData derived = new DerivedLevelData(server2.getWorldData(), overworldData);
        long biomeZoomSeed = BiomeManager.obfuscateSeed(seed);
        // The seed is only available to code that reads ReseedContext during construction. The
        // finally block clears it even if the constructor throws.
        ReseedContext.set(seed);
        ServerLevel newLevel;
        try {
            newLevel = new ServerLevel(server2, Util.backgroundExecutor(),
                    ((MinecraftServerAccessor) server2).exfilcraft$getStorageSource(),
                    derived, levelKey, stem, false, biomeZoomSeed, java.util.List.of(), false);
        } finally {
            ReseedContext.clear();
        }

        // Stamp its generation seed before anything reads it.
        ((ExfilSeededLevel) newLevel).exfilcraft$setSeed(seed);

        // Vanilla registration steps (mirrors MinecraftServer.createLevels).
        Map<ResourceKey<Level>, ServerLevel> levels = ((MinecraftServerAccessor) server2).exfilcraft$getLevels();
        levels.put(levelKey, newLevel);
        server2.markWorldsDirty();

        newLevel.getWorldBorder().setAbsoluteMaxSize(server2.getAbsoluteMaxWorldSize());
        server2.getPlayerList().addWorldborderListener(newLevel);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));

        ExfilCraft.LOGGER.info("Created lobby dimension {}", levelKey.identifier());

        // This reflects any clear() above, so a discarded or vanished build always gets a fresh
        // initialize.
        if (build.built()) {
            // Already built on disk: restore the recorded site and spawn
            // instead of stamping the village again.
            platformY = build.platformY();
            siteX = build.siteX();
            siteZ = build.siteZ();
            LobbySpawnData saved = LobbySpawnData.get(newLevel);
            if (saved.captured()) { reloadedSpawn = saved.spawn(); reloadedYaw = saved.yaw(); }
            applyWorldBorder(newLevel);
            ExfilCraft.LOGGER.info("Lobby reloaded from disk (already built at {}, {}, pad Y {}) — skipping village re-stamp",
                    siteX, siteZ, platformY);
        } else {
            initialize(newLevel);
        }
        holdMarketTicket(newLevel);
        return newLevel;
    }

    /** The seed the live lobby was generated with; {@code 0} until
     *  {@link #getOrCreateLevel} resolves one. */
    public static long activeSeed() {
        return activeSeed;
    }

    /**
     * Rebuild the lobby now: send its players home, detach the live level and
     * delete its folder, generate a fresh one and put the evicted players back
     * in. Returns false (keeping the old terrain) if the level couldn't be
     * closed cleanly.
     */
    public static boolean rebuild(MinecraftServer server) {
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        List<ServerPlayer> evicted = new ArrayList<>();
        if (lobby != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p.level() == lobby) evicted.add(p);
            }
            for (ServerPlayer p : evicted) SquadHome.teleportToHome(p, p.getUUID());

            // A null directory means the level was not closed cleanly. The record is kept, and
            // getOrCreateLevel runs again so evicted players have a lobby to return to.
            Path dir = RaidReset.INSTANCE.detachAndClose(server, lobby);
            if (dir == null) {
                ExfilCraft.LOGGER.error("Lobby rebuild: could not close the level cleanly — keeping its terrain");
                getOrCreateLevel(server);
                for (ServerPlayer p : evicted) enter(p);
                return false;
            }
            deleteTree(dir);
        }
        // The record is cleared so getOrCreateLevel stamps a new village instead of reloading.
        // reloadedSpawn is dropped so the old capture can't outrank the new build.
        LobbyBuildData.get(server).clear();
        reloadedSpawn = null;
        getOrCreateLevel(server);
        for (ServerPlayer p : evicted) enter(p);
        return true;
    }

    /**
     * The seed this lobby generation uses. With {@code lobbySeed = random} an
     * existing, up-to-date build keeps its recorded seed; otherwise
     * {@link #resolveSeed} decides.
     */
    private static long seedFor(MinecraftServer server, LobbyBuildData build, boolean onDisk) {
        if (!ExfilCraftConfig.LOBBY_SEED.get().trim().equalsIgnoreCase("random")) {
            return resolveSeed(server);
        }
        // In random mode, an intact build on disk that isn't stale keeps its recorded seed, so a
        // restart does not roll new terrain. Anything else rolls a new seed.
        if (build.built() && onDisk && !build.stale(build.seed(), ExfilCraftConfig.LOBBY_PLATFORM_Y.get())) {
            return build.seed();
        }
        return resolveSeed(server);
    }

    /** The seed from {@code lobbySeed}: {@code world} or empty follows the
     *  overworld; {@code random} rolls a fresh one; a number is used directly;
     *  anything else hashes. */
    public static long resolveSeed(MinecraftServer server) {
        String raw = ExfilCraftConfig.LOBBY_SEED.get().trim();
        // Every call rolls a different seed, which is why seedFor only reaches this when the build
        // must be regenerated anyway.
        if (raw.equalsIgnoreCase("random")) return RandomSource.create().nextLong();
        if (raw.isEmpty() || raw.equalsIgnoreCase("world")) return server.overworld().getSeed();
        try { return Long.parseLong(raw); }
        catch (NumberFormatException e) { return raw.hashCode(); }
    }

    /** Filesystem folder of the lobby dimension. */
    private static Path lobbyDimensionPath(MinecraftServer server) {
        return ((MinecraftServerAccessor) server).exfilcraft$getStorageSource()
                .getDimensionPath(ModDimensions.lobbyLevelKey());
    }

    /** Does a lobby folder exist on disk? */
    private static boolean lobbyFilesExist(MinecraftServer server) {
        return Files.isDirectory(lobbyDimensionPath(server));
    }

    /** Wipe the lobby folder so the next {@code new ServerLevel} regenerates.
     *  True only when the old files are gone. */
    private static boolean discardLobbyFiles(MinecraftServer server, LobbyBuildData build, long seed) {
        final String why;
        if (!build.built()) {
            why = "replacing the old flat lobby platform with real terrain";
        } else if (build.seed() != seed) {
            why = "lobbySeed changed (" + build.seed() + " to " + seed + ")";
        } else {
            why = "lobby layout updated by the mod";
        }
        Path dir = lobbyDimensionPath(server);
        ExfilCraft.LOGGER.info("Rebuilding the lobby from scratch: {}", why);
        return deleteTree(dir);
    }

    /** Recursively delete {@code dir} if it exists. True means the tree is
     *  now absent; false on an IO failure. */
    private static boolean deleteTree(Path dir) {
        // A missing folder already counts as deleted.
        if (!Files.isDirectory(dir)) return true;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse path order puts every child before its parent, so each directory is empty by
            // the time it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                // The IOException is wrapped to leave the lambda and caught below. A failure
                // partway through can leave a partly deleted tree, and false is returned.
                try { Files.deleteIfExists(p); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            return true;
        } catch (IOException | UncheckedIOException e) {
            ExfilCraft.LOGGER.error("Could not delete the old lobby at {} — keeping the existing terrain", dir, e);
            return false;
        }
    }

    /**
     * Self-heal a lobby that carries duplicate villagers: load the market
     * chunks, and if more than one Faction Officer stands there, clear the
     * village entities and re-run {@link #initialize} once.
     */
    public static void reconcileLobbyEntities(MinecraftServer server) {
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) return;
        // Load the market chunks so saved entities are visible, then count the officers.
        ChunkPos c = marketCenterChunk();
        // This loops over a 7 x 7 block of 49 chunks, the same square the radius-3 market ticket
        // covers.
        for (int cx = c.x() - MARKET_TICKET_RADIUS; cx <= c.x() + MARKET_TICKET_RADIUS; cx++) {
            for (int cz = c.z() - MARKET_TICKET_RADIUS; cz <= c.z() + MARKET_TICKET_RADIUS; cz++) {
                lobby.getChunk(cx, cz);
            }
        }
        int officers = lobby.getEntities(EntityTypeTest.forClass(Villager.class),
                LobbyVillagers::isFactionOfficer).size();
        // Duplication is judged only by the Faction Officer count. Zero or one officer leaves
        // everything alone.
        if (officers <= 1) return;

        ExfilCraft.LOGGER.warn("Lobby duplication detected ({} Faction Officers) — clearing + rebuilding the Outpost once", officers);
        // Clearing happens first, so the re-run initialize spawns residents into an empty market.
        // A recorded build keeps its site during that re-run.
        clearVillageEntities(lobby);
        initialize(lobby);
    }

    /** Discard the lobby's villagers, item frames, armor stands, paintings and
     *  dropped items so the Outpost can be re-placed cleanly. */
    private static void clearVillageEntities(ServerLevel lobby) {
        List<Entity> doomed = new ArrayList<>();
        // Matches are collected first and discarded after, so the entity list is not changed while
        // it is being iterated.
        for (Entity e : lobby.getEntities(EntityTypeTest.forClass(Entity.class), any -> true)) {
            if (e instanceof Villager
                    || e instanceof ItemFrame
                    || e instanceof ArmorStand
                    || e instanceof Painting
                    || e instanceof ItemEntity) {
                doomed.add(e);
            }
        }
        for (Entity e : doomed) e.discard();
        ExfilCraft.LOGGER.info("Lobby reconcile: cleared {} village entities before rebuild", doomed.size());
    }

    /**
     * Build the lobby if it has no recorded build, or if nothing solid stands
     * within {@link #PROBE_BAND} of the recorded floor Y at the anchor.
     */
    private static void ensureBuilt(ServerLevel lobby) {
        if (!LobbyBuildData.get(lobby.getServer()).built()) {
            ExfilCraft.LOGGER.warn("Lobby has no recorded build — building it now");
            initialize(lobby);
            return;
        }
        // Judge the build by the blocks at the Outpost anchor.
        lobby.getChunk(siteX >> 4, siteZ >> 4);
        boolean standing = false;
        // This searches from 48 below to 48 above the floor Y, clipped to the world height, and
        // stops at the first non-air block. Terrain alone counts as standing.
        for (int y = platformY() - 48; y <= platformY() + 48 && !standing; y++) {
            if (y >= lobby.getMinY() && y <= lobby.getMaxY()) {
                standing = !lobby.getBlockState(new BlockPos(siteX, y, siteZ)).isAir();
            }
        }
        if (!standing) {
            ExfilCraft.LOGGER.warn("Lobby Outpost missing (nothing solid within {} of Y {} at the anchor) — rebuilding it",
                    PROBE_BAND, platformY());
            initialize(lobby);
        }
    }

    /** Vertical band around the recorded floor Y searched for the build. */
    private static final int PROBE_BAND = 48;

    /**
     * Build the lobby Outpost: stamp the village template at the site (or a
     * fallback portal if it has no usable portal), set the world border, and
     * record the spawn and the build.
     */
    private static void initialize(ServerLevel lobby) {
        Optional<StructureTemplate> tmpl;
        try {
            tmpl = loadVillageTemplate(lobby);
        } catch (Exception e) {
            ExfilCraft.LOGGER.error("Lobby: could not load the Outpost template — shaping a bare pad instead", e);
            tmpl = Optional.empty();
        }

        LobbyBuildData build = LobbyBuildData.get(lobby.getServer());
        // A recorded build already knows its site; a first build starts at the
        // origin with the configured floor Y.
        boolean firstBuild = !build.built();
        if (!firstBuild) {
            platformY = build.platformY();
            siteX = build.siteX();
            siteZ = build.siteZ();
        }
        // A first build always anchors at (0,0) with the configured floor Y. A rebuild over a
        // recorded build reuses its site.
        if (firstBuild) {
            siteX = 0;
            siteZ = 0;
            platformY = ExfilCraftConfig.LOBBY_PLATFORM_Y.get();
        }

        // The sign-derived state from any earlier build is cleared so only this stamp's signs can
        // set it.
        spawnOverride = null;
        portalCenter = null;
        portalAxis = null;
        signSpawn = null;
        signSpawnYaw = 0f;

        // Stamp the authored village; its signs are handled by {@link #scanSigns}.
        boolean ownerPortalPlaced = false;
        try {
            // This is true only when a portal actually formed. A village that placed but has no
            // usable portal sign still gets the fallback frame.
            ownerPortalPlaced = tmpl.isPresent() && placeVillage(lobby, tmpl.get());
        } catch (Exception e) {
            ExfilCraft.LOGGER.error("Lobby village placement failed — the pad is cut; using fallback portal", e);
        }

        if (!ownerPortalPlaced) {
            // Fallback: a single X-axis portal frame at the site.
            PortalFrame.openFrame(lobby, portalAnchor());
            PortalFrame.setPlane(lobby, portalAnchor(), true);
            portalCenter = new BlockPos(siteX, platformY() + 1, siteZ);
            portalAxis = Direction.Axis.X;
            ExfilCraft.LOGGER.info("Lobby: no village `portal` sign found — stamped fallback central portal");
        }

        applyWorldBorder(lobby);

        ExfilCraft.LOGGER.info("Built the lobby Outpost at {}, {} from seed {} (island floor Y {})",
                siteX, siteZ, activeSeed, platformY);

        // Fresh build: the live spawn fields drive spawnPos, then are persisted.
        reloadedSpawn = null;
        LobbySpawnData.get(lobby).store(spawnPos(), spawnYaw());
        // activeSeed is recorded, not the config string, so a random-mode restart can find the
        // same seed again.
        LobbyBuildData.get(lobby.getServer()).store(activeSeed, platformY, siteX, siteZ);
        FactionLeaderBanners.onLobbyBuilt(lobby);
    }

    /**
     * Set the lobby border to {@link ExfilCraftConfig#LOBBY_MAP_SIZE} minus two
     * (at least 1), centred on the site.
     */
    private static void applyWorldBorder(ServerLevel lobby) {
        int mapSize = ExfilCraftConfig.LOBBY_MAP_SIZE.get();
        // The centre is offset by 0.5 to put it in the middle of the site block.
        lobby.getWorldBorder().setCenter(siteX + 0.5, siteZ + 0.5);
        // Two is subtracted from the configured size with a floor of 1. For example, lobbyMapSize
        // 100 gives a 98-block border, and any value of 2 or less gives 1.
        lobby.getWorldBorder().setSize(Math.max(1, mapSize - 2));
        ExfilCraft.LOGGER.info("Lobby border: {} blocks across, centred on {}, {} (lobbyMapSize {})",
                Math.max(1, mapSize - 2), siteX, siteZ, mapSize);
    }

    /* ---------- village loading ---------- */

    /** The village template file name, {@code trading_lobby.schem}. */
    public static String templateName() {
        return VILLAGE_STRUCTURE.getPath() + ".schem";
    }

    /**
     * True when {@code name} (the bare template name, optionally with a
     * {@code .schem} or {@code .nbt} suffix) refers to the lobby village template.
     */
    public static boolean isVillageTemplate(String name) {
        if (name == null) return false;
        String s = name.trim();
        String path = VILLAGE_STRUCTURE.getPath();
        // The match is exact and case-sensitive after trimming; "Trading_Lobby.nbt" does not
        // match.
        return s.equals(path)
                || s.equals(path + ".schem")
                || s.equals(path + ".nbt");
    }

    /**
     * Place the village template raw at {@code at}, signs untouched. Returns
     * the placed {@link BoundingBox}, or {@code null} if the template is missing.
     */
    public static @Nullable BoundingBox spawnRaw(ServerLevel level, BlockPos at) {
        Optional<StructureTemplate> t = loadVillageTemplate(level);
        return t.map(template -> SchematicSupport.placeAt(level,
                new SchematicSupport.Loaded(template, 0, null, java.util.List.of()), at, level.getRandom()))
                .orElse(null);
    }

    /** Parse one template file, or empty on a bad read. {@code sponge} selects
     *  the Sponge-Schematic parser over the vanilla structure one. */
    private static Optional<StructureTemplate> readTemplate(ServerLevel lobby, Path file, boolean sponge) {
        try (InputStream in = Files.newInputStream(file)) {
            return Optional.of(parseTemplate(lobby, in, sponge));
        } catch (Exception e) {
            ExfilCraft.LOGGER.warn("Lobby: failed to parse {} ({})", file, e.toString());
            return Optional.empty();
        }
    }

    /** Sponge-or-vanilla parse a {@link StructureTemplate} from a stream, run
     *  through the data fixer to the current structure data version. */
    private static StructureTemplate parseTemplate(ServerLevel lobby, InputStream in, boolean sponge)
            throws IOException {
        CompoundTag raw = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        CompoundTag structTag = sponge ? SpongeSchematic.toStructureTag(raw) : raw;
        CompoundTag fixed = DataFixTypes.STRUCTURE.updateToCurrentVersion(lobby.getServer().getFixerUpper(),
                structTag, NbtUtils.getDataVersion(structTag, 500));
        StructureTemplate t = new StructureTemplate();
        t.load(lobby.registryAccess().lookupOrThrow(Registries.BLOCK), fixed);
        return t;
    }

    /** The lobby layout config folder: {@code config/exfilcraft/structures/lobby/}. */
    private static Path lobbyDir() {
        return FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures").resolve("lobby");
    }

    /**
     * The {@code .schem} and {@code .nbt} files in
     * {@code config/exfilcraft/structures/lobby/}, sorted; empty if the folder
     * is missing or unreadable.
     */
    public static List<String> templateFileNames() {
        Path dir = lobbyDir();
        if (!Files.isDirectory(dir)) return java.util.List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".schem") || n.endsWith(".nbt"))
                    .sorted().toList();
        } catch (IOException e) {
            return java.util.List.of();
        }
    }

    /**
     * Place one structure from the lobby folder raw (signs preserved, like
     * {@link #spawnRaw}) at {@code at}. A name without suffix tries
     * {@code .schem} then {@code .nbt}. Returns the placed {@link BoundingBox},
     * or {@code null} if the file is missing/unparsable.
     */
    public static @Nullable BoundingBox spawnRawFile(ServerLevel level, BlockPos at, String fileName) {
        if (fileName == null || fileName.isBlank()) return null;
        // A name that already ends in .schem or .nbt is tried alone. A bare name tries .schem
        // before .nbt, and the first one that parses is placed.
        List<String> candidates = (fileName.endsWith(".schem") || fileName.endsWith(".nbt"))
                ? List.of(fileName)
                : List.of(fileName + ".schem", fileName + ".nbt");
        for (String name : candidates) {
            Path file = lobbyDir().resolve(name);
            if (!Files.exists(file)) continue;
            Optional<StructureTemplate> t =
                    readTemplate(level, file, name.endsWith(".schem"));
            if (t.isEmpty()) continue;
            return SchematicSupport.placeAt(level,
                    new SchematicSupport.Loaded(t.get(), 0, null), at, level.getRandom());
        }
        return null;
    }

    /**
     * Load the village template. Prefers {@code trading_lobby.nbt} in the
     * lobby config folder, then {@code trading_lobby.schem} there, then the
     * bundled {@code seed_structures/lobby/trading_lobby.schem}, then the
     * structure manager's {@code exfilcraft:trading_lobby}.
     */
    private static Optional<StructureTemplate> loadVillageTemplate(ServerLevel lobby) {
        // (1) Config-folder .nbt.
        Path lobbyDir = lobbyDir();
        Path authored = lobbyDir.resolve(VILLAGE_STRUCTURE.getPath() + ".nbt");
        if (Files.exists(authored)) {
            var t = readTemplate(lobby, authored, false);
            if (t.isPresent()) {
                ExfilCraft.LOGGER.info("Lobby: loaded village from {} (authored .nbt)", authored);
                return t;
            }
        }

        // (1b) Config-folder .schem.
        Path lobbyCopy = lobbyDir.resolve(VILLAGE_STRUCTURE.getPath() + ".schem");
        if (Files.exists(lobbyCopy)) {
            var t = readTemplate(lobby, lobbyCopy, true);
            if (t.isPresent()) {
                ExfilCraft.LOGGER.info("Lobby: loaded village from {} (config copy)", lobbyCopy);
                return t;
            }
            ExfilCraft.LOGGER.warn("Lobby: failed to parse config copy {}; falling back to bundled", lobbyCopy);
        }

        // (2) Bundled Sponge schematic.
        Identifier schemId = Identifier.fromNamespaceAndPath(VILLAGE_STRUCTURE.getNamespace(),
                "seed_structures/lobby/" + VILLAGE_STRUCTURE.getPath() + ".schem");
        Optional<Resource> res = lobby.getServer().getResourceManager().getResource(schemId);
        if (res.isPresent()) {
            try (InputStream in = res.get().open()) {
                StructureTemplate t = parseTemplate(lobby, in, true);
                ExfilCraft.LOGGER.info("Lobby: loaded village from {} (.schem)", schemId);
                return Optional.of(t);
            } catch (Exception e) {
                // After this failure the structure manager lookup below is tried.
                ExfilCraft.LOGGER.warn("Lobby: failed to parse {} ({}); trying .nbt", schemId, e.toString());
            }
        }

        // (3) Structure manager fallback: exfilcraft:trading_lobby.
        return lobby.getStructureManager().get(VILLAGE_STRUCTURE);
    }

    /* ---------- placement + sign scan ---------- */

    /**
     * The place-origin that puts the template's {@code center} sign cell on the
     * site, one above the floor Y. Without one, the template is centred
     * horizontally on the site, with its {@code spawn} sign (if any) one above
     * the floor Y, else its bottom at the floor Y.
     */
    private static BlockPos villageOrigin(StructureTemplate t) {
        Vec3i size = t.getSize();
        Optional<BlockPos> marker = findCenterSignCell(t);
        if (marker.isPresent()) {
            // The center sign lands on (siteX, floor+1, siteZ). For example, site (0,0), floor Y
            // 64 and a center sign at template cell (5,2,7) give origin (-5,63,-7).
            return new BlockPos(siteX - marker.get().getX(),
                    platformY() + 1 - marker.get().getY(),
                    siteZ - marker.get().getZ());
        }
        // Integer halving: a width of 21 gives ox = siteX - 10, spanning siteX-10..siteX+10. Even
        // widths sit one block toward +X/+Z.
        int ox = siteX - size.getX() / 2;
        int oz = siteZ - size.getZ() / 2;
        Optional<BlockPos> spawn = findSignCell(t, "spawn");
        // A spawn sign at template y 1 with floor Y 64 gives oy = 64, so the sign sits at 65.
        int oy = spawn.map(c -> platformY() + 1 - c.getY()).orElse(platformY());
        return new BlockPos(ox, oy, oz);
    }

    /**
     * Place the village at {@link #villageOrigin} (loading its chunks first)
     * and handle its signs. True when a portal was filled.
     */
    private static boolean placeVillage(ServerLevel lobby, StructureTemplate template) {
        Vec3i size = template.getSize();
        // A template with any zero dimension is treated as absent and triggers the fallback
        // portal.
        if (size.getX() > 0 && size.getY() > 0 && size.getZ() > 0) {
            BlockPos origin = villageOrigin(template);
            StructurePlaceSettings settings = new StructurePlaceSettings().setIgnoreEntities(false)
                    .addProcessor(BlockIgnoreProcessor.AIR);
            BoundingBox box = template.getBoundingBox(settings, origin);
            // Every chunk the box touches is loaded first, so the whole village is written in one
            // placement.
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    lobby.getChunk(cx, cz);
                }
            }
            // Flag 2 sends block changes to clients without neighbour updates.
            boolean placed = template.placeInWorld(lobby, origin, origin, settings, lobby.getRandom(), 2);
            if (!placed) {
                ExfilCraft.LOGGER.warn("Lobby: village structure placeInWorld returned false — falling back");
                return false;
            }
            ExfilCraft.LOGGER.info("Lobby: placed village {} (size {}) at origin {}",
                    VILLAGE_STRUCTURE, size, origin);
            return scanSigns(lobby, box);
        }
        ExfilCraft.LOGGER.warn("Lobby: village structure {} has empty size — falling back", VILLAGE_STRUCTURE);
        return false;
    }

    /** The {@code center} marker sign's cell in the template, or empty if none. */
    private static Optional<BlockPos> findCenterSignCell(StructureTemplate t) {
        return findSignCell(t, "center");
    }

    /** First sign cell whose first line equals {@code want}, or empty. */
    private static Optional<BlockPos> findSignCell(StructureTemplate t, String want) {
        StructurePlaceSettings idSettings = new StructurePlaceSettings();
        // filterBlocks matches one block type at a time, so every registered sign block is tried.
        // The first match follows registry order.
        for (Block b : BuiltInRegistries.BLOCK) {
            if (!(b instanceof SignBlock)) continue;
            for (StructureTemplate.StructureBlockInfo info : t.filterBlocks(BlockPos.ZERO, idSettings, b, true)) {
                // A sign with no stored block-entity data cannot carry a marker and is skipped.
                if (info.nbt() == null) continue;
                String token = firstLineFromNbt(info.nbt());
                if (want.equals(token)) return Optional.of(info.pos());
            }
        }
        return Optional.empty();
    }

    /** Lowercased/trimmed first line of a sign's {@code front_text} NBT,
     *  decoded via {@link SignText#DIRECT_CODEC}; empty on any failure. */
    private static String firstLineFromNbt(CompoundTag nbt) {
        try {
            Tag front = nbt.get("front_text");
            if (front == null) return "";
            // A front_text that does not decode yields an empty token rather than an exception.
            Optional<SignText> st = SignText.DIRECT_CODEC.parse(NbtOps.INSTANCE, front).result();
            if (st.isEmpty()) return "";
            return st.get().getMessage(0, false).getString().trim().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Walk the placed village's box and act on each sign's first line
     * (trimmed, lowercased):
     * <ul>
     *   <li>{@code center} &mdash; removed.</li>
     *   <li>{@code spawn} &mdash; records the spawn cell and yaw, then removed.</li>
     *   <li>{@code portal} &mdash; removed; its cell is filled as a portal after the scan.</li>
     *   <li>{@code faction officer} &mdash; spawns a Faction Officer, then removed.</li>
     *   <li>a known job name &mdash; spawns that trader, then removed.</li>
     *   <li>anything else &mdash; kept as decoration.</li>
     * </ul>
     * A failing sign is logged and skipped. True when any portal was filled.
     */
    private static boolean scanSigns(ServerLevel lobby, BoundingBox box) {
        // Portal cells are filled only after every sign is handled.
        List<BlockPos> portalCells = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The whole placed box is scanned, so signs that were already in the terrain inside it are
        // handled too.
        for (int x = box.minX(); x <= box.maxX(); x++)
        for (int y = box.minY(); y <= box.maxY(); y++)
        for (int z = box.minZ(); z <= box.maxZ(); z++) {
            m.set(x, y, z);
            // Only cells holding a sign block entity are considered. All other blocks are skipped
            // without reading their state.
            if (!(lobby.getBlockEntity(m) instanceof SignBlockEntity sign)) {
                continue;
            }
            // The first line is trimmed and lowercased, so "Spawn " and "spawn" both match.
            String token = sign.getFrontText().getMessage(0, false)
                    .getString().trim().toLowerCase();
            // A sign whose first line is blank is left in place untouched and not logged.
            if (token.isEmpty()) continue;
            BlockPos pos = m.immutable();
            // One sign's fault must not strand the other signs.
            try {
            switch (token) {
                case "center" -> {
                    lobby.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    ExfilCraft.LOGGER.info("Lobby village: consumed `center` marker at {}", pos);
                }
                case "spawn" -> {
                    // The yaw is read before the sign is replaced with air. After removal the
                    // state has no facing or rotation, so signYaw would fall back to facing the
                    // site centre.
                    float yaw = signYaw(lobby.getBlockState(pos), pos);
                    // The raw sign cell, not the floor below it, is what marketDir measures
                    // against the portal centre. If several spawn signs exist, the last one
                    // scanned wins.
                    spawnOverride = pos;
                    lobby.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    // The player stands on the floor under the sign.
                    signSpawn = floorUnderSign(lobby, pos);
                    signSpawnYaw = yaw;
                    ExfilCraft.LOGGER.info("Lobby village: spawn set to {} (yaw {})", signSpawn, yaw);
                }
                case "portal" -> {
                    lobby.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    portalCells.add(pos);
                    ExfilCraft.LOGGER.info("Lobby village: `portal` marker at {}", pos);
                }
                // Three spellings of the officer marker are accepted.
                case "faction officer", "faction_officer", "factionofficer" -> {
                    // The yaw is read before the sign is removed, for the same reason as the spawn
                    // sign.
                    float yaw = signYaw(lobby.getBlockState(pos), pos);
                    lobby.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    BlockPos feet = floorUnderSign(lobby, pos);
                    stampStall(LobbyVillagers.spawnFactionOfficer(lobby, feet, yaw), feet, yaw);
                }
                default -> {
                    // normalizeJob may return null, and that is handled like an unknown job: the
                    // sign stays as decoration.
                    String job = LobbyVillagers.normalizeJob(token);
                    if (job != null && LobbyVillagers.isKnownJob(job)) {
                        // The yaw is read before removal here too. A sign whose line isn't a known
                        // job is never touched.
                        float yaw = signYaw(lobby.getBlockState(pos), pos);
                        lobby.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                        BlockPos feet = floorUnderSign(lobby, pos);
                        stampStall(LobbyVillagers.spawn(lobby, feet, job, yaw), feet, yaw);
                    } else {
                        // A decoration sign: left in place.
                        ExfilCraft.LOGGER.info("Lobby village: keeping decoration sign (line 0 `{}`) at {}", token, pos);
                    }
                }
            }
            } catch (Exception e) {
                ExfilCraft.LOGGER.error("Lobby village: sign `{}` at {} failed — skipped, "
                        + "the rest of the village still stands", token, pos, e);
            }
        }
        // Filling waits until every sign has been handled. By then every consumed marker cell is
        // air, so an opening that holds other marker signs floods as a whole.
        boolean portalFilled = false;
        for (BlockPos portalCell : portalCells) {
            if (fillPortal(lobby, portalCell)) portalFilled = true;
        }
        return portalFilled;
    }

    /**
     * Fill the enclosed air plane around a {@code portal} sign's cell with
     * extraction portal blocks. The plane is flooded on both axes and the
     * larger bounded one is kept. The first filled portal sets
     * {@link #portalCenter} and {@link #portalAxis}.
     *
     * @return true when the portal formed (plane found within the cap).
     */
    private static boolean fillPortal(ServerLevel lobby, BlockPos front) {
        // A cell that is no longer air is rejected, for example one already filled by an earlier
        // portal sign in the same opening.
        if (!lobby.getBlockState(front).isAir()) return false;
        // Flood both axes and keep the larger plane; each flood is bounded by
        // PORTAL_FILL_CAP and returns null when the opening isn't enclosed.
        Set<BlockPos> planeX = floodPlane(lobby, front, Direction.Axis.X);
        Set<BlockPos> planeZ = floodPlane(lobby, front, Direction.Axis.Z);
        Direction.Axis axis;
        Set<BlockPos> filled;
        // On a size tie the X plane wins. A plane that is null on one axis loses to any non-null
        // plane on the other.
        if (planeX != null && (planeZ == null || planeX.size() >= planeZ.size())) {
            axis = Direction.Axis.X; filled = planeX;
        } else if (planeZ != null) {
            axis = Direction.Axis.Z; filled = planeZ;
        } else {
            ExfilCraft.LOGGER.warn("Lobby village: `portal` at {} isn't an enclosed plane on either axis "
                    + "(frame open or larger than {} cells) — skipped", front, PORTAL_FILL_CAP);
            return false;
        }
        // The portal blocks take the chosen plane axis so they render along the frame.
        BlockState plane = ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        for (BlockPos p : filled) lobby.setBlock(p, plane, 2);
        ExfilCraft.LOGGER.info("Lobby village: filled portal at {} ({} cells, axis {})",
                front, filled.size(), axis);

        // Only the first portal that forms sets the centre and axis. Later portals are filled but
        // do not move the spawn.
        if (portalCenter == null) {
            // First portal: its centroid and axis steer the spawn (see {@link #marketDir}).
            long sx = 0, sz = 0;
            int footY = Integer.MAX_VALUE;
            for (BlockPos p : filled) {
                sx += p.getX(); sz += p.getZ();
                footY = Math.min(footY, p.getY());
            }
            // Horizontal centroid at the lowest filled cell's Y.
            portalCenter = new BlockPos((int) Math.round(sx / (double) filled.size()),
                    footY, (int) Math.round(sz / (double) filled.size()));
            portalAxis = axis;
        }
        return true;
    }

    /**
     * Flood-fill the air plane from {@code start} along {@code axis} (no
     * diagonals), bounded by {@link #PORTAL_FILL_CAP}. Returns the connected air
     * cells, or {@code null} if the flood reaches the cap or finds nothing.
     */
    private static Set<BlockPos> floodPlane(ServerLevel lobby, BlockPos start, Direction.Axis axis) {
        Set<BlockPos> filled = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos cur = queue.poll();
            // A cell can be queued several times by different neighbours, so already-filled cells
            // are skipped here rather than when they are queued.
            if (filled.contains(cur) || !lobby.getBlockState(cur).isAir()) continue;
            // The cap is checked only after the filled and non-air skips, so an enclosed plane of
            // exactly 64 cells is still accepted. Only a 65th reachable air cell returns null. An
            // open frame leaks into the surrounding air and hits this limit, which is how "not
            // enclosed" is detected.
            if (filled.size() >= PORTAL_FILL_CAP) return null;
            filled.add(cur);
            queue.add(cur.above());
            queue.add(cur.below());
            if (axis == Direction.Axis.X) {
                queue.add(cur.east());
                queue.add(cur.west());
            } else {
                queue.add(cur.north());
                queue.add(cur.south());
            }
        }
        // The result is empty only when the start cell itself is not air; callers treat null as
        // "no plane on this axis".
        return filled.isEmpty() ? null : filled;
    }

}
