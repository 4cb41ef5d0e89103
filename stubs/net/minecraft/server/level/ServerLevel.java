// Stand-in for Minecraft's class ServerLevel: a server-side level holding its players, saved data, border and clocks,
// kept on disk under its dimension's folder.
package net.minecraft.server.level;

import com.renrito.exfilcraft.dimension.ExfilSeededLevel;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapIndex;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.TagValueInput;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel,
        // the mod's mixin interface, applied by hand: the stand-in host applies no mixins
        ExfilSeededLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private static final DimensionType NETHER_LIKE =
            new DimensionType(false, true, true, false, 8.0, false, true, 0, 256, 128, 0.1F);
    private static final DimensionType END_LIKE =
            new DimensionType(false, false, false, false, 1.0, false, false, 0, 256, 256, 0.0F);

    private final DimensionDataStorage dataStorage;
    private final DimensionType dimensionType;
    private final GameRules gameRules = new GameRules();
    private final StructureManager structureManager = new StructureManager();
    private final long seed;
    private final boolean tickTime;
    // A level made with derived data leaves its clock to the overworld's level, which ticks the data they share.
    private final boolean ownClock;
    @Nullable
    private final LevelStem stem;
    private ServerChunkCache chunkSource;
    private PoiManager poiManager;
    private Raids raids;
    private Difficulty difficulty = Difficulty.NORMAL;
    public boolean noSave;

    /** The plain constructor the example host uses. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, 0L);
    }

    // The overworld is made with the world's own level data; other levels made this way keep their own clocks.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this(server, dimension, seed, null, true, server != null && OVERWORLD.equals(dimension)
                ? server.getWorldData().overworldData() : null);
    }

    /** The vanilla constructor's shape, as the mod's dimension managers call it. */
    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage,
                       ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem, boolean debug,
                       long biomeZoomSeed, List<CustomSpawner> customSpawners, boolean tickTime) {
        this(server, dimension, biomeZoomSeed, stem, tickTime, levelData);
    }

    private ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, @Nullable LevelStem stem,
                        boolean tickTime, @Nullable ServerLevelData levelData) {
        super(dimension, false, RandomSource.create(seed), levelData);
        this.server = server;
        this.seed = seed;
        this.stem = stem;
        this.tickTime = tickTime;
        this.ownClock = !(levelData instanceof net.minecraft.world.level.storage.DerivedLevelData);
        this.dataStorage = new DimensionDataStorage(new SavedData.Context(this, seed), dimensionPath(server, dimension, "data"));
        // The vanilla Nether and End are 256 blocks tall from y=0; everything else uses the overworld's range.
        this.dimensionType = typeFor(stem, dimension);
        setHeightLimits(dimensionType.minY(), dimensionType.height());
        if (isNetherKey(dimension)) setSeaLevel(32);
        Path regionFolder = dimensionPath(server, dimension, "region");
        this.regions = regionFolder == null ? null : new RegionFileStorage(regionFolder);
        this.entityRegions = regionFolder == null ? null : new RegionFileStorage(dimensionPath(server, dimension, "entities"));
        readRegions();
    }

    // ---- the level on disk: region/ for the blocks, data/ for the saved data, under the dimension's folder ----

    @Nullable
    private final RegionFileStorage regions;
    @Nullable
    private final RegionFileStorage entityRegions;
    // The regions whose entities the last save wrote (a region left without entities loses its file).
    private final LongOpenHashSet entitiesWritten = new LongOpenHashSet();
    // Regions whose blocks or block entities changed since they were last written.
    private final LongOpenHashSet changedRegions = new LongOpenHashSet();
    // Chunks that held saved blocks when the level was made.
    private final LongOpenHashSet savedChunks = new LongOpenHashSet();

    @Nullable
    private static Path dimensionPath(@Nullable MinecraftServer server, ResourceKey<Level> dimension, String folder) {
        return server == null ? null : server.exfilcraft$getStorageSource().getDimensionPath(dimension).resolve(folder);
    }

    // What an earlier save wrote goes straight into the stored blocks (no placement steps run again); the block
    // entities are made for their blocks and read their data; the points of interest and the blocks that tick
    // randomly are filed again.
    private void readRegions() {
        if (regions == null) return;
        try {
            regions.read((pos, state) -> {
                storedBlocks().put((long) pos, state);
                keepRandomTicking(BlockPos.of(pos), state);
                savedChunks.add(ChunkPos.pack(BlockPos.getX(pos) >> 4, BlockPos.getZ(pos) >> 4));
                PoiTypes.forState(state).ifPresent(type -> getPoiManager().add(BlockPos.of(pos), type));
            }, (pos, tag) -> {
                if (getBlockState(pos).getBlock() instanceof EntityBlock block) {
                    BlockEntity be = block.newBlockEntity(pos, getBlockState(pos));
                    if (be == null) return;
                    setBlockEntity(be);
                    be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
                }
            });
            // The saved entities come back as loaded from disk (players are kept with their player data).
            entityRegions.readEntities(tag -> {
                Entity entity = net.minecraft.world.entity.EntityType.loadEntityRecursive(tag, this, null, null);
                if (entity != null && addLoadedEntity(entity)) {
                    entitiesWritten.add(RegionFileStorage.regionOf(entity.blockPosition().asLong()));
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the regions of " + dimension().identifier(), e);
        }
        changedRegions.clear();
    }

    // Writes every entity the level keeps (not players), by region, and drops the files of regions left without any.
    private void writeEntities() throws IOException {
        it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<net.minecraft.nbt.ListTag> byRegion =
                new it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof net.minecraft.world.entity.player.Player || !entity.shouldBeSaved()) continue;
            net.minecraft.world.level.storage.TagValueOutput out = net.minecraft.world.level.storage.TagValueOutput
                    .createWithContext(ProblemReporter.DISCARDING, registryAccess());
            if (!entity.saveAsPassenger(out)) continue;
            byRegion.computeIfAbsent(RegionFileStorage.regionOf(entity.blockPosition().asLong()),
                    r -> new net.minecraft.nbt.ListTag()).add(out.buildResult());
        }
        entitiesWritten.addAll(byRegion.keySet());
        entityRegions.writeEntities(entitiesWritten, byRegion);
        entitiesWritten.clear();
        entitiesWritten.addAll(byRegion.keySet());
    }

    // Writes the regions changed since the last save, and the entities.
    private void writeRegions() {
        if (regions == null) return;
        try {
            regions.write(changedRegions, storedBlocks(), storedBlockEntities(), registryAccess());
            writeEntities();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the regions of " + dimension().identifier(), e);
        }
        changedRegions.clear();
    }

    @Override
    protected boolean wasSaved(int chunkX, int chunkZ) {
        return savedChunks.contains(ChunkPos.pack(chunkX, chunkZ));
    }

    @Override
    public void blockEntityChanged(BlockPos pos) {
        changedRegions.add(RegionFileStorage.regionOf(pos.asLong()));
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        super.setBlockEntity(blockEntity);
        blockEntityChanged(blockEntity.getBlockPos());
        if (blockEntity.getBlockState().getBlock() instanceof EntityBlock block
                && block.getTicker(this, blockEntity.getBlockState(), blockEntity.getType()) != null) {
            synchronized (tickingBlockEntities) {
                tickingBlockEntities.add(blockEntity);
            }
        }
    }

    // The block entities whose block gives them a ticker, run each level tick until they are removed.
    private final java.util.Set<BlockEntity> tickingBlockEntities = new java.util.LinkedHashSet<>();

    private void tickBlockEntities() {
        List<BlockEntity> due;
        synchronized (tickingBlockEntities) {
            tickingBlockEntities.removeIf(BlockEntity::isRemoved);
            due = new ArrayList<>(tickingBlockEntities);
        }
        for (BlockEntity blockEntity : due) tickBlockEntity(blockEntity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        net.minecraft.world.level.block.state.BlockState state = blockEntity.getBlockState();
        if (blockEntity.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) return;
        var ticker = block.getTicker(this, state,
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        super.removeBlockEntity(pos);
        blockEntityChanged(pos);
    }

    private static boolean isNetherKey(ResourceKey<Level> key) {
        String path = key.identifier().getPath();
        return path.equals("the_nether") || path.endsWith("nether");
    }

    private static boolean isEndKey(ResourceKey<Level> key) {
        String path = key.identifier().getPath();
        return path.equals("the_end") || path.endsWith("end");
    }

    // The stem's type when it has one; otherwise a plain type picked by the dimension's name.
    private static DimensionType typeFor(@Nullable LevelStem stem, ResourceKey<Level> key) {
        if (stem != null && stem.type() != null && stem.type().value() != null) return stem.type().value();
        if (isNetherKey(key)) return NETHER_LIKE;
        if (isEndKey(key)) return END_LIKE;
        return DimensionType.DEFAULT_OVERWORLD;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public int getLogicalHeight() {
        return dimensionType.logicalHeight();
    }

    @Override
    public Holder<DimensionType> dimensionTypeRegistration() {
        return stem != null && stem.type() != null && stem.type().value() != null ? stem.type() : Holder.direct(dimensionType);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public boolean tickTimeEnabled() {
        return tickTime;
    }

    @Nullable
    public LevelStem getStem() {
        return stem;
    }

    // ---- players ----

    @Override
    public List<ServerPlayer> players() {
        players.removeIf(Entity::isRemoved);
        return players;
    }

    /** Puts a player in this level (login or dimension change). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) addNewPlayer(player);
        else addFreshEntity(entity);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        removeEntity(player);
        // A player logged out or respawned is gone, so no mob keeps it as a target (one changing levels lives on).
        if (reason != Entity.RemovalReason.CHANGED_DIMENSION) player.setRemoved(reason);
    }

    @Nullable
    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> list = players();
        return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (added && entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        return added;
    }

    public boolean addWithUUID(Entity entity) {
        return addFreshEntity(entity);
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (getEntity(entity.getUUID()) != null) return false;
        addFreshEntityWithPassengers(entity);
        return true;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    // ---- storage, rules, managers ----

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The server's rules (one set for every level, as in vanilla); a level without a server keeps its own. */
    @Override
    public GameRules getGameRules() {
        return server != null && server.getGameRules() != null ? server.getGameRules() : gameRules;
    }

    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this);
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public PoiManager getPoiManager() {
        if (poiManager == null) poiManager = new PoiManager();
        return poiManager;
    }

    // ---- the generated ground, points of interest and scheduled ticks ----

    // The generator never-set positions are read from (a level keeps the one it was made with).
    @Nullable
    private volatile net.minecraft.world.level.chunk.ChunkGenerator floorGenerator;

    /** A position never set reads as the generator's flat floor where it lays one, else air. */
    @Override
    protected net.minecraft.world.level.block.state.BlockState unsetState(BlockPos pos) {
        if (pos.getY() < net.minecraft.world.level.chunk.ChunkGenerator.FLOOR_Y && server != null) {
            net.minecraft.world.level.chunk.ChunkGenerator gen = floorGenerator;
            if (gen == null) floorGenerator = gen = getChunkSource().getGenerator();
            net.minecraft.world.level.block.state.BlockState floor = gen.floorState(pos.getY(), getMinY());
            if (floor != null) return floor;
        }
        return super.unsetState(pos);
    }

    /** Sets the block as a level does, and files or drops the point of interest its state makes, as the server does. */
    @Override
    public boolean setBlock(BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags, int recursionLeft) {
        net.minecraft.world.level.block.state.BlockState old = getBlockState(pos);
        if (!super.setBlock(pos, state, flags, recursionLeft)) return false;
        blockEntityChanged(pos);
        keepRandomTicking(pos, state);
        var was = net.minecraft.world.entity.ai.village.poi.PoiTypes.forState(old);
        var now = net.minecraft.world.entity.ai.village.poi.PoiTypes.forState(state);
        if (!was.equals(now)) {
            if (was.isPresent()) getPoiManager().remove(pos);
            if (now.isPresent()) getPoiManager().add(pos.immutable(), now.get());
        }
        return true;
    }

    // Block and fluid ticks waiting for their game time, in the order they were scheduled; a second request for
    // the same position and block (or fluid) while one waits is dropped.
    private record ScheduledTick(BlockPos pos, Object type) {
    }

    private final Map<ScheduledTick, Long> scheduledTicks = new java.util.LinkedHashMap<>();

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        synchronized (scheduledTicks) {
            scheduledTicks.putIfAbsent(new ScheduledTick(pos.immutable(), block), getGameTime() + delay);
        }
    }

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {
        synchronized (scheduledTicks) {
            scheduledTicks.putIfAbsent(new ScheduledTick(pos.immutable(), fluid), getGameTime() + delay);
        }
    }

    // Runs the ticks that have fallen due, earliest first, each on the block or fluid still standing there.
    private void runScheduledTicks() {
        List<Map.Entry<ScheduledTick, Long>> due = new ArrayList<>();
        synchronized (scheduledTicks) {
            for (var it = scheduledTicks.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                if (e.getValue() > getGameTime()) continue;
                due.add(Map.entry(e.getKey(), e.getValue()));
                it.remove();
            }
        }
        due.sort(Map.Entry.comparingByValue());
        for (var e : due) {
            BlockPos pos = e.getKey().pos();
            if (e.getKey().type() instanceof net.minecraft.world.level.block.Block block) {
                net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
                if (state.is(block)) state.tick(this, pos, random);
            } else if (getFluidState(pos).getType().isSame((net.minecraft.world.level.material.Fluid) e.getKey().type())) {
                getFluidState(pos).tick(this, pos, getBlockState(pos));
            }
        }
    }

    public Raids getRaids() {
        if (raids == null) raids = new Raids(this);
        return raids;
    }

    /** The biome the level's generator puts at the position (null when the generator cannot say). */
    @Override
    @Nullable
    public Holder<Biome> getBiome(BlockPos pos) {
        try {
            ServerChunkCache source = getChunkSource();
            net.minecraft.world.level.levelgen.RandomState rs = source.randomState();
            return source.getGenerator().getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2,
                    rs == null ? null : rs.sampler());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isRaided(BlockPos pos) {
        return false;
    }

    public boolean isVillage(BlockPos pos) {
        return false;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(difficulty, getDayTime(), 0L, getMoonBrightness(pos));
    }

    public net.minecraft.world.item.crafting.RecipeManager recipeAccess() {
        return getServer().getRecipeManager();
    }

    @Override
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        return server != null ? server.potionBrewing() : super.potionBrewing();
    }

    // Maps are kept by the server's overworld, whichever level made them (a level without a server keeps its own).
    private DimensionDataStorage mapStorage() {
        return server != null ? server.overworld().getDataStorage() : dataStorage;
    }

    public MapId getFreeMapId() {
        return mapStorage().computeIfAbsent(MapIndex.TYPE).getNextMapId();
    }

    @Nullable
    @Override
    public MapItemSavedData getMapData(MapId id) {
        return mapStorage().get(MapItemSavedData.type(id));
    }

    @Override
    public void setMapData(MapId id, MapItemSavedData data) {
        mapStorage().set(MapItemSavedData.type(id), data);
    }

    // ---- effects the stand-in does not simulate ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x,
                                                         double y, double z, int count, double dx, double dy, double dz,
                                                         double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
                                                             boolean alwaysShow, double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return false;
    }

    /** The nearest sampled position whose biome matches, searched through the generator's biome source. */
    @Nullable
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> predicate, BlockPos from, int radius,
                                                            int horizontalStep, int verticalStep) {
        ServerChunkCache source = getChunkSource();
        net.minecraft.world.level.levelgen.RandomState rs = source.randomState();
        return source.getGenerator().getBiomeSource().findClosestBiome3d(from, radius, horizontalStep, verticalStep, predicate,
                rs == null ? null : rs.sampler(), this);
    }

    @Nullable
    public BlockPos findNearestMapStructure(net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag,
                                            BlockPos from, int radius, boolean skipKnown) {
        return null;
    }

    public void save(@Nullable Object progress, boolean flush, boolean skipSave) {
        if (skipSave) return;
        writeRegions();
        dataStorage.saveAndJoin();
    }

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        setRaining(raining);
        setThundering(thundering);
    }

    public net.minecraft.world.clock.ServerClockManager clockManager() {
        return server.clockManager();
    }

    /** One server tick of this level: advances the clocks when time ticks here, then runs the ticks now due, the random ticks and the block entities' tickers. */
    public void tick() {
        if (ownClock) {
            if (tickTime) tickTime();
            else setGameTime(getGameTime() + 1);
        }
        runScheduledTicks();
        runRandomTicks();
        tickBlockEntities();
        getChunkSource().chunkMap.tick(); // players start and stop tracking entities
        if (raids != null) raids.tick(); // the village raids go on
    }

    // The overworld's day moves at its world clock's rate (the mod runs it faster through a raid's night), a fraction
    // carried over; the other levels' clocks keep one tick a tick.
    @Override
    public void tickTime() {
        if (!OVERWORLD.equals(dimension())) {
            super.tickTime();
            return;
        }
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + clockManager().advance(registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.WORLD_CLOCK)
                .getOrThrow(net.minecraft.world.clock.WorldClocks.OVERWORLD)));
    }

    // ---- random ticks ----

    // The positions holding a block that ticks randomly (the only ones random ticks visit), and each one's index.
    private final it.unimi.dsi.fastutil.longs.LongArrayList randomTicking = new it.unimi.dsi.fastutil.longs.LongArrayList();
    private final it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap randomTickIndex = new it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap();

    private void keepRandomTicking(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        long key = pos.asLong();
        synchronized (randomTicking) {
            boolean held = randomTickIndex.containsKey(key);
            if (state.isRandomlyTicking() && !held) {
                randomTickIndex.put(key, randomTicking.size());
                randomTicking.add(key);
            } else if (!state.isRandomlyTicking() && held) {
                int at = randomTickIndex.remove(key);
                long last = randomTicking.removeLong(randomTicking.size() - 1);
                if (at < randomTicking.size()) {
                    randomTicking.set(at, last);
                    randomTickIndex.put(last, at);
                }
            }
        }
    }

    // At the game's rate: each tick the rule picks its count of blocks in every 16x16x16 section, so each of these
    // blocks is picked with that count in 4096 as its chance (drawn as the gaps between picks).
    private void runRandomTicks() {
        double chance = Math.min(1.0, getGameRules().get(GameRules.RANDOM_TICK_SPEED) / 4096.0);
        if (chance <= 0) return;
        it.unimi.dsi.fastutil.longs.LongArrayList due = new it.unimi.dsi.fastutil.longs.LongArrayList();
        synchronized (randomTicking) {
            for (long i = gap(chance); i < randomTicking.size(); i += 1 + gap(chance)) due.add(randomTicking.getLong((int) i));
        }
        for (long key : due) {
            BlockPos pos = BlockPos.of(key);
            net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
        }
    }

    private long gap(double chance) {
        return chance >= 1.0 ? 0 : (long) (Math.log(1.0 - random.nextDouble()) / Math.log(1.0 - chance));
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }

    // Stored only: getSeed() is not changed (that part of the mixin is an @Inject).
    private long seedOverride;
    private boolean hasSeedOverride;

    @Override
    public boolean exfilcraft$hasSeed() {
        return hasSeedOverride;
    }

    @Override
    public void exfilcraft$setSeed(long seed) {
        this.seedOverride = seed;
        this.hasSeedOverride = true;
    }
}
