// Stand-in for Minecraft's class MinecraftServer: the running server (levels, players, commands, data,
// tick counter and a task queue); the host constructs it and drives tickServer().
package net.minecraft.server;

import com.renrito.exfilcraft.mixin.MinecraftServerAccessor;

import com.mojang.datafixers.DataFixer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements Executor, CommandSource, AutoCloseable,
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        MinecraftServerAccessor {
    public static final int ABSOLUTE_MAX_WORLD_SIZE = 29999984;

    private final Path serverDirectory;
    protected final LevelStorageSource.LevelStorageAccess storageSource;
    // Protected so a host subclass can hand them out (the mod reads them through a mixin accessor).
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.builtInWithDynamic();
    private final Services services = new Services();
    private final PrimaryLevelData worldData;
    private final GameRules gameRules = new GameRules();
    private final PackRepository packRepository = new PackRepository();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final RecipeManager recipeManager = new RecipeManager();
    private net.minecraft.world.item.alchemy.PotionBrewing potionBrewing = net.minecraft.world.item.alchemy.PotionBrewing.EMPTY;
    private final net.neoforged.neoforge.common.loot.LootModifierManager lootModifiers =
            new net.neoforged.neoforge.common.loot.LootModifierManager();
    private final ServerClockManager clockManager = new ServerClockManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final DataFixer fixerUpper = new DataFixer() {
    };
    @Nullable
    private StructureTemplateManager structureManager;
    private ResourceManager resourceManager;
    private Thread serverThread;
    private int tickCount;
    private boolean running = true;

    // serverDirectory: where the world ("world/") and config live.
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        Path worldDir = serverDirectory.resolve("world");
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.storageSource = new LevelStorageSource.LevelStorageAccess(worldDir);
        this.worldData = new PrimaryLevelData("world");
        readLevelData();
        this.playerList = new PlayerList(this);
        this.reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
        this.resourceManager = ClasspathResourceManager.of(PackType.SERVER_DATA);
        this.serverThread = Thread.currentThread();
        advancements.load(resourceManager);
        loadBannerPatterns();
        bindVanillaBiomes();
        bindVanillaStructures();
        bindVanillaInstruments();
        reloadWorldgen();
        reloadTags();
        loadLootTablesAndRecipes();
    }

    // The data packs' loot tables go to the loot-table registry (over the vanilla ones, each knowing its id), the
    // global loot modifiers they list to NeoForge's manager, their recipes (through the registered serializers'
    // codecs) to the recipe manager, as the server's reload reads them.
    private void loadLootTablesAndRecipes() {
        bindVanillaLootTables();
        loadWorldgen(net.minecraft.core.registries.Registries.LOOT_TABLE, "loot_table",
                net.minecraft.world.level.storage.loot.LootTable.DIRECT_CODEC);
        registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.LOOT_TABLE).entrySet()
                .forEach(e -> e.getValue().setLootTableId(e.getKey().identifier()));
        lootModifiers.load(resourceManager, registryAccess);
        recipeManager.load(resourceManager, registryAccess);
    }

    // The vanilla loot data, in its plainest form: the vanilla tables the mod names roll nothing, the vanilla blocks
    // drop what BlockLootSubProvider makes of them.
    private void bindVanillaLootTables() {
        bindKeyConstants(net.minecraft.world.level.storage.loot.BuiltInLootTables.class,
                net.minecraft.core.registries.Registries.LOOT_TABLE,
                p -> new net.minecraft.world.level.storage.loot.LootTable(java.util.List.of()));
        net.minecraft.data.loot.BlockLootSubProvider.bindVanillaBlockLoot(
                registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.LOOT_TABLE));
    }

    // Every vanilla biome key of Biomes gets a plain biome: cold by its name (snowy, frozen, ice), hot for
    // deserts, badlands, savannas and the nether, temperate otherwise. The overworld's biomes spawn its usual
    // monsters, but for the mushroom fields and the deep dark, which spawn none; the nether's and the End's biomes
    // spawn the game's monsters of each (the void none).
    private void bindVanillaBiomes() {
        net.minecraft.world.level.biome.MobSpawnSettings monsters = overworldMonsters();
        bindKeyConstants(net.minecraft.world.level.biome.Biomes.class, net.minecraft.core.registries.Registries.BIOME, p -> {
            float t = p.matches(".*(snowy|frozen|ice|jagged|grove).*") ? 0.0F
                    : p.matches(".*(desert|badlands|savanna|nether|basalt|soul|crimson|warped).*") ? 2.0F : 0.5F;
            Object[][] own = NETHER_AND_END_MONSTERS.get(p.matches(".*end.*") ? "end" : p);
            boolean none = p.matches(".*(nether|basalt|soul|crimson|warped|end|void|mushroom|deep_dark).*");
            return new net.minecraft.world.level.biome.Biome(t, own != null ? monsters(own)
                    : none ? net.minecraft.world.level.biome.MobSpawnSettings.EMPTY : monsters);
        });
    }

    // The nether's biomes' and the End's (every one but the void) monsters: kind, weight, group size range.
    private static final Map<String, Object[][]> NETHER_AND_END_MONSTERS = Map.of(
            "nether_wastes", new Object[][] {{net.minecraft.world.entity.EntityTypes.GHAST, 50, 4, 4},
                    {net.minecraft.world.entity.EntityTypes.ZOMBIFIED_PIGLIN, 100, 4, 4}, {net.minecraft.world.entity.EntityTypes.MAGMA_CUBE, 2, 4, 4},
                    {net.minecraft.world.entity.EntityTypes.ENDERMAN, 1, 4, 4}, {net.minecraft.world.entity.EntityTypes.PIGLIN, 15, 4, 4}},
            "soul_sand_valley", new Object[][] {{net.minecraft.world.entity.EntityTypes.SKELETON, 20, 5, 5},
                    {net.minecraft.world.entity.EntityTypes.GHAST, 50, 4, 4}, {net.minecraft.world.entity.EntityTypes.ENDERMAN, 1, 4, 4}},
            "crimson_forest", new Object[][] {{net.minecraft.world.entity.EntityTypes.ZOMBIFIED_PIGLIN, 1, 2, 4},
                    {net.minecraft.world.entity.EntityTypes.HOGLIN, 9, 3, 4}, {net.minecraft.world.entity.EntityTypes.PIGLIN, 5, 3, 4}},
            "warped_forest", new Object[][] {{net.minecraft.world.entity.EntityTypes.ENDERMAN, 1, 4, 4}},
            "basalt_deltas", new Object[][] {{net.minecraft.world.entity.EntityTypes.GHAST, 40, 1, 1},
                    {net.minecraft.world.entity.EntityTypes.MAGMA_CUBE, 100, 2, 5}},
            "end", new Object[][] {{net.minecraft.world.entity.EntityTypes.ENDERMAN, 10, 4, 4}});

    // The overworld's usual monster list: weight, then the group size range of each kind.
    private static net.minecraft.world.level.biome.MobSpawnSettings overworldMonsters() {
        return monsters(new Object[][] {{net.minecraft.world.entity.EntityTypes.SPIDER, 100, 4, 4}, {net.minecraft.world.entity.EntityTypes.ZOMBIE, 95, 4, 4},
                {net.minecraft.world.entity.EntityTypes.ZOMBIE_VILLAGER, 5, 1, 1}, {net.minecraft.world.entity.EntityTypes.SKELETON, 100, 4, 4},
                {net.minecraft.world.entity.EntityTypes.CREEPER, 100, 4, 4}, {net.minecraft.world.entity.EntityTypes.SLIME, 100, 4, 4},
                {net.minecraft.world.entity.EntityTypes.ENDERMAN, 10, 1, 4}, {net.minecraft.world.entity.EntityTypes.WITCH, 5, 1, 1}});
    }

    private static net.minecraft.world.level.biome.MobSpawnSettings monsters(Object[][] kinds) {
        net.minecraft.world.level.biome.MobSpawnSettings.Builder b = new net.minecraft.world.level.biome.MobSpawnSettings.Builder();
        for (Object[] k : kinds) {
            b.addSpawn(net.minecraft.world.entity.MobCategory.MONSTER, (Integer) k[1], new net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData(
                    (net.minecraft.world.entity.EntityType<?>) k[0], (Integer) k[2], (Integer) k[3]));
        }
        return b.build();
    }

    // Every vanilla structure key of BuiltinStructures gets a plain structure that lays out nothing (no terrain here).
    private void bindVanillaStructures() {
        bindKeyConstants(net.minecraft.world.level.levelgen.structure.BuiltinStructures.class,
                net.minecraft.core.registries.Registries.STRUCTURE, p -> new net.minecraft.world.level.levelgen.structure.Structure(
                        new net.minecraft.world.level.levelgen.structure.Structure.StructureSettings(
                                net.minecraft.core.HolderSet.empty())) {});
    }

    // Registers a value, made from the key's path, for every ResourceKey constant of a vanilla key holder class.
    @SuppressWarnings("unchecked")
    private <T> void bindKeyConstants(Class<?> holder, ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey,
            java.util.function.Function<String, T> value) {
        net.minecraft.core.Registry<T> registry = registryAccess.lookupOrThrow(registryKey);
        for (java.lang.reflect.Field f : holder.getFields()) {
            try {
                if (f.get(null) instanceof ResourceKey<?> key) {
                    net.minecraft.core.Registry.register(registry, (ResourceKey<T>) key, value.apply(key.identifier().getPath()));
                }
            } catch (IllegalAccessException ex) {
                // not a key constant
            }
        }
    }

    // The eight vanilla goat horns (the first four regular, the last four screaming), one sound variant each.
    private void bindVanillaInstruments() {
        net.minecraft.core.MappedRegistry<net.minecraft.world.item.Instrument> registry =
                (net.minecraft.core.MappedRegistry<net.minecraft.world.item.Instrument>) registryAccess
                        .<net.minecraft.world.item.Instrument>lookupOrThrow(net.minecraft.core.registries.Registries.INSTRUMENT);
        String[] names = {"ponder", "sing", "seek", "feel", "admire", "call", "yearn", "dream"};
        java.util.List<net.minecraft.core.Holder<net.minecraft.world.item.Instrument>> horns = new java.util.ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            horns.add(net.minecraft.core.Registry.registerForHolder(registry, ResourceKey.create(
                    net.minecraft.core.registries.Registries.INSTRUMENT,
                    net.minecraft.resources.Identifier.withDefaultNamespace(names[i] + "_goat_horn")),
                    new net.minecraft.world.item.Instrument(net.minecraft.sounds.SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(i),
                            7.0F, 256.0F, net.minecraft.network.chat.Component.translatable("instrument.minecraft." + names[i] + "_goat_horn"))));
        }
        registry.bindTag(net.minecraft.tags.InstrumentTags.REGULAR_GOAT_HORNS, horns.subList(0, 4));
        registry.bindTag(net.minecraft.tags.InstrumentTags.SCREAMING_GOAT_HORNS, horns.subList(4, 8));
        registry.bindTag(net.minecraft.tags.InstrumentTags.GOAT_HORNS, horns);
    }

    // Reads every data/<ns>/<folder>/<path>.json through the registry's direct codec into that registry as
    // <ns>:<path>, as the server does for data-pack worldgen; a file that does not decode is skipped.
    private <T> void loadWorldgen(ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey, String folder,
            com.mojang.serialization.Codec<T> codec) {
        net.minecraft.core.Registry<T> registry = registryAccess.lookupOrThrow(registryKey);
        net.minecraft.resources.RegistryOps<com.google.gson.JsonElement> ops =
                net.minecraft.resources.RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, registryAccess);
        net.minecraft.resources.FileToIdConverter lister = net.minecraft.resources.FileToIdConverter.json(folder);
        for (Map.Entry<net.minecraft.resources.Identifier, net.minecraft.server.packs.resources.Resource> e
                : lister.listMatchingResources(resourceManager).entrySet()) {
            try (java.io.Reader reader = e.getValue().openAsReader()) {
                codec.parse(ops, com.google.gson.JsonParser.parseReader(reader)).result().ifPresent(value ->
                        net.minecraft.core.Registry.register(registry, ResourceKey.create(registryKey, lister.fileToId(e.getKey())), value));
            } catch (Exception ex) {
                // a file the stand-in cannot read is skipped
            }
        }
    }

    // Reads every data/<ns>/banner_pattern/<path>.json ({"asset_id", "translation_key"}) into the banner pattern
    // registry as <ns>:<path> (a later read of the same id replaces the value).
    private void loadBannerPatterns() {
        net.minecraft.core.Registry<net.minecraft.world.level.block.entity.BannerPattern> registry =
                registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.BANNER_PATTERN);
        net.minecraft.resources.FileToIdConverter lister = net.minecraft.resources.FileToIdConverter.json("banner_pattern");
        for (Map.Entry<net.minecraft.resources.Identifier, net.minecraft.server.packs.resources.Resource> e
                : lister.listMatchingResources(resourceManager).entrySet()) {
            try (java.io.Reader reader = e.getValue().openAsReader()) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                net.minecraft.world.level.block.entity.BannerPattern pattern = new net.minecraft.world.level.block.entity.BannerPattern(
                        net.minecraft.resources.Identifier.parse(json.get("asset_id").getAsString()),
                        json.get("translation_key").getAsString());
                net.minecraft.core.Registry.register(registry, ResourceKey.create(
                        net.minecraft.core.registries.Registries.BANNER_PATTERN, lister.fileToId(e.getKey())), pattern);
            } catch (Exception ex) {
                // a broken pattern file is skipped
            }
        }
    }

    // Binds the vanilla defaults, then the data packs' tags ("tags/<registry>/*.json"), in every built-in registry.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reloadTags() {
        net.minecraft.tags.VanillaTags.bindDefaults();
        for (net.minecraft.core.Registry<?> registry : net.minecraft.core.registries.BuiltInRegistries.REGISTRY) {
            if (registry instanceof net.minecraft.core.MappedRegistry mapped) {
                net.minecraft.tags.TagLoader.loadTags(resourceManager, mapped);
            }
        }
        // The data packs' biome tags go to the server's biome registry.
        if (registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.BIOME)
                instanceof net.minecraft.core.MappedRegistry<?> biomes) {
            net.minecraft.tags.TagLoader.loadTags(resourceManager, biomes);
        }
        // Items' delayed components are built now that the registries and their tags are in place.
        for (net.minecraft.world.item.Item item : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            item.resolveDelayedComponents(registryAccess);
        }
    }

    // ---- levels ----

    // Adds (or replaces) a level; the host adds the overworld and any other dimensions.
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return vanillaLevel(Level.OVERWORLD);
    }

    // The three vanilla dimensions always exist (made on first use unless the host added its own).
    private ServerLevel vanillaLevel(ResourceKey<Level> key) {
        ServerLevel level = levels.get(key);
        if (level == null) {
            level = new ServerLevel(this, key);
            levels.put(key, level);
        }
        return level;
    }

    private void ensureVanillaLevels() {
        vanillaLevel(Level.OVERWORLD);
        vanillaLevel(Level.NETHER);
        vanillaLevel(Level.END);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        if (Level.OVERWORLD.equals(key) || Level.NETHER.equals(key) || Level.END.equals(key)) return vanillaLevel(key);
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        ensureVanillaLevels();
        return java.util.List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        ensureVanillaLevels();
        return levels.keySet();
    }

    public void markWorldsDirty() {
    }

    public int getAbsoluteMaxWorldSize() {
        return ABSOLUTE_MAX_WORLD_SIZE;
    }

    // ---- players, commands ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public String[] getPlayerNames() {
        return playerList.getPlayerNamesArray();
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }

    public Services services() {
        return services;
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    public int getFunctionCompilationPermissions() {
        return 2;
    }

    // ---- ticking and tasks ----

    public int getTickCount() {
        return tickCount;
    }

    // One server tick: counts it and runs the queued tasks (the host posts the tick events around it).
    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        tickCount++;
        runAllTasks();
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void schedule(TickTask task) {
        tasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, this);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public Thread getRunningThread() {
        return serverThread;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt(boolean wait) {
        running = false;
    }

    // On its way out the server saves the players and every level, as the game does when it stops.
    public void stopServer() {
        running = false;
        saveEverything(true, true, true);
    }

    @Override
    public void close() {
        running = false;
    }

    // ---- data ----

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    // Re-reads the advancements, tags, loot tables (and loot modifiers) and recipes; the host re-runs its reload
    // listeners itself.
    public CompletableFuture<Void> reloadResources(Collection<String> selectedPacks) {
        advancements.load(resourceManager);
        reloadTags();
        loadLootTablesAndRecipes();
        return CompletableFuture.completedFuture(null);
    }

    // The packs' worldgen (biomes, configured features) and damage types read again, as a server starting over the
    // world's own packs reads them; the host calls it once it has put those packs on top.
    public void reloadWorldgen() {
        loadWorldgen(net.minecraft.core.registries.Registries.BIOME, "worldgen/biome",
                net.minecraft.world.level.biome.Biome.DIRECT_CODEC);
        loadWorldgen(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE, "worldgen/configured_feature",
                net.minecraft.world.level.levelgen.feature.ConfiguredFeature.DIRECT_CODEC);
        loadWorldgen(net.minecraft.core.registries.Registries.DAMAGE_TYPE, "damage_type",
                net.minecraft.world.damagesource.DamageType.DIRECT_CODEC);
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    // The host hands over the brewing recipes it built (the game's mixes and those RegisterBrewingRecipesEvent added).
    public void setPotionBrewing(net.minecraft.world.item.alchemy.PotionBrewing potionBrewing) {
        this.potionBrewing = potionBrewing;
    }

    // Where NeoForge keeps the global loot modifiers the last reload read.
    public net.neoforged.neoforge.common.loot.LootModifierManager getLootModifierManager() {
        return lootModifiers;
    }

    public StructureTemplateManager getStructureManager() {
        if (structureManager == null) {
            structureManager = new StructureTemplateManager(registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.BLOCK));
        }
        return structureManager;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public LevelData.RespawnData getRespawnData() {
        return worldData.getRespawnData();
    }

    public DataFixer getFixerUpper() {
        return fixerUpper;
    }

    public Path getWorldPath(LevelResource resource) {
        return storageSource.getLevelPath(resource);
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path getFile(String name) {
        return serverDirectory.resolve(name);
    }

    public boolean isDedicatedServer() {
        return true;
    }

    public boolean isSingleplayer() {
        return false;
    }

    public boolean isHardcore() {
        return false;
    }

    public String getMotd() {
        return "A stand-in server";
    }

    public String getServerVersion() {
        return net.minecraft.SharedConstants.getCurrentVersion().name();
    }

    // Every level writes its changed regions and saved data (one marked noSave only when forced), and the world's
    // level.dat its clock.
    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : getAllLevels()) level.save(null, flush, level.noSave && !force);
        CompoundTag data = new CompoundTag();
        data.putLong("Time", worldData.getGameTime());
        data.putLong("DayTime", worldData.getDayTime());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save level.dat", e);
        }
        return true;
    }

    // The overworld's game time and day time from the world's level.dat, when one was saved.
    private void readLevelData() {
        Path file = getWorldPath(LevelResource.LEVEL_DATA_FILE);
        if (!Files.isRegularFile(file)) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data");
            worldData.setGameTime(data.getLongOr("Time", 0L));
            worldData.setDayTime(data.getLongOr("DayTime", 0L));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read level.dat", e);
        }
    }

    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        playerList.saveAll();
        return saveAllChunks(suppressLogs, flush, force);
    }

    // ---- CommandSource: the console ----

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    @Override
    public Map<ResourceKey<Level>, ServerLevel> exfilcraft$getLevels() {
        return levels;
    }

    @Override
    public LevelStorageSource.LevelStorageAccess exfilcraft$getStorageSource() {
        return storageSource;
    }
}
