package com.renrito.exfilcraft.example;

import com.mojang.authlib.GameProfile;
import com.renrito.exfilcraft.ExfilCraft;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loader's and the server's part around the mod, shared by the example ({@link Main}) and the tests: boots
 * the mod on a fresh mod bus, starts a stand-in server, logs players in, runs their typed commands and the
 * server ticks, and prints every message the server sends a player. Booted on the client dist, a
 * {@link ClientHost} runs the physical client beside this (integrated) server. One Host per JVM: the
 * registries, the game bus and the running server are global.
 */
public final class Host {
    public static final String MOD_ID = ExfilCraft.MOD_ID;
    private static final Logger LOGGER = LoggerFactory.getLogger("Host");
    // The real bus logs through log4j, which has no backend here; its errors come with the exception the
    // host reports itself, so log4j's simple logger is turned off unless asked for.
    static {
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory",
                    "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            System.setProperty("org.apache.logging.log4j.simplelog.level", "OFF");
        }
    }
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** One failure caught while booting or running (the host goes on, as far as it can). */
    public record Failure(String step, Throwable error) {
    }

    private static boolean booted;
    private static Host shared;

    private final Dist dist;
    private final Consumer<String> out;
    private final List<Failure> failures = new ArrayList<>();
    private final Map<String, Integer> repeats = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<ServerPlayer, Integer> printed = new HashMap<>();
    // The order players first logged in, by name, so "!login" puts a returning player back in that order.
    private final Map<String, Integer> places = new HashMap<>();
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final List<ResourceKey<? extends Registry<?>>> registriesWithoutStandIn = new ArrayList<>();
    private IEventBus modBus;
    private ModContainer container;
    private MinecraftServer server;
    private PotionBrewing potionBrewing;
    private ClientHost client;

    /** A host for the given physical side; out receives each message a player gets, as "[Name] text". */
    public Host(Dist dist, Consumer<String> out) {
        this.dist = dist;
        this.out = out;
    }

    /** A dedicated-server host printing to standard output. */
    public Host() {
        this(Dist.DEDICATED_SERVER, System.out::println);
    }

    /**
     * The JVM's one Host printing to standard output, booted on first use (for tests): a dedicated server, or a
     * client when the system property exfilcraft.dist is "client".
     */
    public static synchronized Host shared() {
        return shared("client".equals(System.getProperty("exfilcraft.dist")) ? Dist.CLIENT : Dist.DEDICATED_SERVER);
    }

    /** The JVM's one Host, booted on the given dist on first use; one already booted on the other dist is refused. */
    public static synchronized Host shared(Dist dist) {
        if (shared == null) {
            shared = new Host(dist, System.out::println).boot();
        } else if (shared.dist != dist) {
            throw new IllegalStateException("This JVM's Host is booted on " + shared.dist + ", not " + dist);
        }
        return shared;
    }

    // ---- boot: the loader's part, then the server's start ----

    /** Loads the mod (construction, subscribers, mod-bus events) and starts the server. Once per JVM. */
    public Host boot() {
        synchronized (Host.class) {
            // The registries and the game bus are global: a second boot would register everything twice.
            if (booted) {
                throw new IllegalStateException("The mod is already booted in this JVM; share that Host");
            }
            booted = true;
        }
        loadMod();
        startServer();
        return this;
    }

    private void loadMod() {
        FMLEnvironment.setDist(dist);
        // The mod bus only takes mod-bus events, as the loader's does; failures are reported by post().
        modBus = BusBuilder.builder()
                .setExceptionHandler((bus, event, listeners, index, error) -> { })
                .markerType(IModBusEvent.class)
                .build();
        container = new ModContainer(MOD_ID, modBus);
        step("construct ExfilCraft", () -> new ExfilCraft(modBus, container));
        step("register @EventBusSubscriber classes", this::registerSubscribers);

        step("RegisterEvent", () -> RegisterEvent.postAll(modBus, key -> {
            Registry<?> own = NeoForgeRegistries.byKey(key);
            Registry<?> registry = own != null ? own : BuiltInRegistries.REGISTRY.getValue(key.identifier());
            if (registry == null) {
                registriesWithoutStandIn.add(key);
            }
            return registry;
        }));
        if (!registriesWithoutStandIn.isEmpty()) {
            LOGGER.warn("No stand-in registry (values not stored) for {}", registriesWithoutStandIn);
        }
        logRegistries();

        ModifyDefaultComponentsEvent components = postMod(new ModifyDefaultComponentsEvent());
        step("apply default components", () -> components.applyTo(BuiltInRegistries.ITEM,
                RegistryAccess.builtInWithDynamic()));
        postMod(new EntityAttributeCreationEvent());
        BlockEntityTypeAddBlocksEvent blocks = postMod(new BlockEntityTypeAddBlocksEvent());
        step("add blocks to block entity types", () -> {
            for (Map.Entry<ResourceKey<BlockEntityType<?>>, List<Block>> e : blocks.getAdded().entrySet()) {
                BuiltInRegistries.BLOCK_ENTITY_TYPE.getValueOrThrow(e.getKey())
                        .addValidBlocks(e.getValue().toArray(new Block[0]));
            }
        });
        postMod(new RegisterPayloadHandlersEvent());
        postMod(new FMLCommonSetupEvent(container));
        buildCreativeTabs();
        if (dist == Dist.CLIENT) {
            client = new ClientHost(this, out);
            client.load();
        }
        LOGGER.info("Mod loaded: {} subscriber classes, {} failures", subscribers.size(), failures.size());
    }

    /**
     * Registers every {@code @EventBusSubscriber(modid = "exfilcraft")} class for this side, found among the
     * compiled classes of the mod's package. Like the loader, each {@code @SubscribeEvent} method goes to the
     * mod bus when its event is a mod-bus event and to the game bus otherwise.
     */
    private void registerSubscribers() throws IOException {
        ClassLoader loader = Host.class.getClassLoader();
        int onModBus = 0;
        int onGameBus = 0;
        for (String name : classNames(loader, "com/renrito/exfilcraft")) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                fail("load " + name, e);
                continue;
            }
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || !MOD_ID.equals(annotation.modid())
                    || !Arrays.asList(annotation.value()).contains(dist)) {
                continue;
            }
            subscribers.add(type);
            boolean any = false;
            for (Method method : type.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                    continue;
                }
                any = true;
                boolean modEvent = method.getParameterCount() == 1
                        && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]);
                try {
                    (modEvent ? modBus : NeoForge.EVENT_BUS).register(method);
                    if (modEvent) {
                        onModBus++;
                    } else {
                        onGameBus++;
                    }
                } catch (RuntimeException e) {
                    fail("register " + type.getName() + "." + method.getName(), e);
                }
            }
            if (!any) {
                LOGGER.warn("{} is an @EventBusSubscriber without @SubscribeEvent methods", type.getName());
            }
        }
        LOGGER.info("Registered {} subscriber classes for {}: {} listeners on the mod bus, {} on the game bus",
                subscribers.size(), dist, onModBus, onGameBus);
    }

    // Names of the classes under the package whose class file names the subscriber annotation
    // (read from the bytes, so no class is loaded just to look at it). Directories and jars alike.
    private static List<String> classNames(ClassLoader loader, String packagePath) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (URL url : Collections.list(loader.getResources(packagePath))) {
            Path dir = toPath(url);
            if (dir == null) {
                continue;
            }
            Path root = dir;
            for (int i = packagePath.split("/").length; i > 0; i--) {
                root = root.getParent();
            }
            final Path classRoot = root;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String fileName = file.getFileName().toString();
                    if (fileName.endsWith(".class") && mentionsSubscriber(file)) {
                        String relative = classRoot.relativize(file).toString().replace('\\', '/');
                        names.add(relative.substring(0, relative.length() - ".class".length()).replace('/', '.'));
                    }
                }
            }
        }
        return new ArrayList<>(names);
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.provider().getPath(uri);
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static boolean mentionsSubscriber(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains(SUBSCRIBER);
        }
    }

    private void logRegistries() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        all.add(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        all.add(NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS);
        for (Registry<?> registry : all) {
            long ours = registry.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).count();
            if (ours > 0) {
                counts.put(registry.key().identifier().getPath(), (int) ours);
            }
        }
        LOGGER.info("Registries filled with exfilcraft entries: {}", counts);
    }

    // Every vanilla tab key and every registered tab is built, then offered to the mod.
    private void buildCreativeTabs() {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(
                FeatureFlagSet.of(), true, RegistryAccess.builtInWithDynamic());
        Map<ResourceKey<CreativeModeTab>, CreativeModeTab> tabs = new LinkedHashMap<>();
        for (Field field : CreativeModeTabs.class.getFields()) {
            if (field.getType() == ResourceKey.class) {
                try {
                    @SuppressWarnings("unchecked")
                    ResourceKey<CreativeModeTab> key = (ResourceKey<CreativeModeTab>) field.get(null);
                    tabs.put(key, BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key));
                } catch (IllegalAccessException e) {
                    fail("creative tab key " + field.getName(), e);
                }
            }
        }
        for (ResourceKey<CreativeModeTab> key : BuiltInRegistries.CREATIVE_MODE_TAB.registryKeySet()) {
            tabs.putIfAbsent(key, BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key));
        }
        tabs.forEach((key, tab) -> {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, key, parameters);
            if (tab != null) {
                step("build tab " + key.identifier(), () -> {
                    tab.buildContents(parameters);
                    tab.getDisplayItems().forEach(event::accept);
                });
            }
            postMod(event);
        });
    }

    private void startServer() {
        server = new MinecraftServer(FMLPaths.GAMEDIR.get());
        ServerLifecycleHooks.setCurrentServer(server);
        addBuiltInPacks();

        AddServerReloadListenersEvent reload = post(new AddServerReloadListenersEvent(
                new ReloadableServerResources(server.registryAccess())));
        for (Map.Entry<Identifier, PreparableReloadListener> e : reload.getListeners().entrySet()) {
            step("reload " + e.getKey(), () -> e.getValue().reload(PreparableReloadListener.PreparationBarrier.IMMEDIATE,
                    server.getResourceManager(), Runnable::run, Runnable::run).join());
        }
        post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                CommandBuildContext.simple(server.registryAccess())));
        PotionBrewing.Builder brewing = new PotionBrewing.Builder();
        PotionBrewing.addVanillaMixes(brewing);
        post(new RegisterBrewingRecipesEvent(brewing));
        potionBrewing = brewing.build();
        server.setPotionBrewing(potionBrewing);

        step("biome modifiers", () -> ServerLifecycleHooks.runModifiers(server));
        post(new ServerAboutToStartEvent(server));
        // The three vanilla dimensions a server always has (stand-in levels: the overworld a flat floor, the others no terrain).
        server.overworld();
        server.addLevel(new ServerLevel(server, Level.NETHER));
        server.addLevel(new ServerLevel(server, Level.END));
        for (ServerLevel level : server.getAllLevels()) {
            post(new LevelEvent.Load(level));
        }
        post(new ServerStartingEvent(server));
        post(new ServerStartedEvent(server));
        LOGGER.info("Server started: {} reload listeners, {} root commands", reload.getListeners().size(),
                server.getCommands().getDispatcher().getRoot().getChildren().size());
    }

    // Always-active built-in server packs the mod offers, then each folder pack in the world's datapacks/ (by name,
    // as the game turns on a world's packs at start): their data/ folders go on top of the classpath's.
    private void addBuiltInPacks() {
        AddPackFindersEvent finders = postMod(new AddPackFindersEvent(PackType.SERVER_DATA));
        List<Path> roots = new ArrayList<>(((ClasspathResourceManager) server.getResourceManager()).roots());
        int before = roots.size();
        for (AddPackFindersEvent.PackFinder finder : finders.getPackFinders()) {
            step("pack " + finder.packLocation(), () -> {
                URL url = Host.class.getClassLoader().getResource(finder.packLocation().getPath() + "/data");
                Path root = url == null ? null : toPath(url);
                if (root != null && Files.isDirectory(root)) {
                    roots.add(root);
                }
            });
        }
        step("world packs", () -> {
            Path packs = server.getWorldPath(LevelResource.DATAPACK_DIR);
            if (Files.isDirectory(packs)) {
                try (Stream<Path> folders = Files.list(packs)) {
                    folders.sorted().filter(pack -> Files.isRegularFile(pack.resolve("pack.mcmeta")))
                            .map(pack -> pack.resolve("data")).filter(Files::isDirectory).forEach(roots::add);
                }
            }
        });
        if (roots.size() > before) {
            server.setResourceManager(new ClasspathResourceManager(roots));
            server.reloadResources(List.of()).join();
            server.reloadWorldgen();
        }
    }

    // ---- players ----

    /** Logs a player in on the overworld's spawn; an operator gets permission level 4. */
    public ServerPlayer login(String name, boolean op) {
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        LevelData.RespawnData spawn = server.getRespawnData();
        ServerLevel level = server.getLevel(spawn.dimension());
        ServerPlayer player = new ServerPlayer(server, level != null ? level : server.overworld(), profile);
        player.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(),
                spawn.pitch());
        new ServerGamePacketListenerImpl(server, new Connection(), player);
        player.setAdvancements(server.getPlayerList().getPlayerAdvancements(player));
        server.getPlayerList().placeNewPlayer(player);
        if (op) {
            server.getPlayerList().op(new NameAndId(profile));
        }
        players.add(player);
        places.putIfAbsent(name, places.size());
        printed.put(player, 0);
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        post(new OnDatapackSyncEvent(player));
        if (client != null) {
            client.login(player);
        }
        printMessages();
        return player;
    }

    /** Logs a player out. */
    public void logout(ServerPlayer player) {
        if (client != null) {
            client.logout(player);
        }
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        printMessages();
        server.getPlayerList().remove(player);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.disconnect();
        players.remove(player);
        printed.remove(player);
    }

    // ---- commands and ticks ----

    /**
     * Runs a typed line as the first player's command (a leading '/' is optional), or as another player's
     * with "@Name command"; "!login Name" and "!logout Name" log a player in and out; on the client, a line starting
     * with '!' is the user's input (see {@link ClientHost}).
     * Returns the command's result (0 when it failed or nobody could run it).
     */
    public int run(String line) {
        String command = line.strip();
        if (command.isEmpty()) {
            return 0;
        }
        if (command.matches("!log(in|out) \\S+")) {
            return logInOrOut(command.substring(1, command.indexOf(' ')), command.substring(command.indexOf(' ') + 1));
        }
        if (client != null && command.startsWith("!")) {
            boolean done = client.input(command);
            printMessages();
            return done ? 1 : 0;
        }
        ServerPlayer player = players.isEmpty() ? null : players.get(0);
        if (command.startsWith("@")) {
            int space = command.indexOf(' ');
            String name = space < 0 ? command.substring(1) : command.substring(1, space);
            command = space < 0 ? "" : command.substring(space + 1).strip();
            player = server.getPlayerList().getPlayerByName(name);
            if (player == null || !players.contains(player)) {
                out.accept("No player named " + name + " is logged in");
                return 0;
            }
        }
        if (player == null) {
            out.accept("No player is logged in");
            return 0;
        }
        return run(player, command);
    }

    // "!login Name" logs the player in (again), "!logout Name" logs them out, as joining and leaving the server do.
    private int logInOrOut(String verb, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (verb.equals("login") == (player != null)) {
            out.accept(player != null ? name + " is already logged in" : "No player named " + name + " is logged in");
            return 0;
        }
        if (player != null) {
            logout(player);
        } else {
            // A returning operator is an operator again, as the server's operator list still says.
            ServerPlayer back = login(name, server.getPlayerList().isOp(NameAndId.createOffline(name)));
            players.remove(back);
            // Back after every player who first logged in before them: the first named stays first.
            int place = (int) players.stream()
                    .filter(p -> places.get(p.getGameProfile().name()) < places.get(name)).count();
            players.add(place, back);
        }
        return 1;
    }

    /** Runs a command as the player, then prints what the server sent. */
    public int run(ServerPlayer player, String command) {
        int[] result = {0};
        step("command " + command, () -> result[0] = server.getCommands()
                .performPrefixedCommand(player.createCommandSourceStack(), command));
        printMessages();
        return result[0];
    }

    /** One server tick: the tick events around the server's own tick, every entity's tick, then the messages. */
    public void tick() {
        post(new ServerTickEvent.Pre(server));
        step("server tick", () -> server.tickServer(() -> true));
        for (ServerLevel level : server.getAllLevels()) {
            step("level tick " + level.dimension().identifier(), level::tick);
            for (Entity entity : level.getAllEntities()) {
                tickEntity(entity);
            }
        }
        respawnTheDead();
        post(new ServerTickEvent.Post(server));
        printMessages();
        if (client != null) {
            client.tick();
            printMessages();
        }
    }

    private void tickEntity(Entity entity) {
        if (entity.isRemoved() || post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            post(new PlayerTickEvent.Pre(player));
        }
        step("tick " + entity.getType(), entity::tick);
        if (entity instanceof ServerPlayer player) {
            post(new PlayerTickEvent.Post(player));
        }
        post(new EntityTickEvent.Post(entity));
    }

    // ---- respawn: the button a dead player presses once the death screen is up ----

    private void respawnTheDead() {
        for (ServerPlayer dead : List.copyOf(players)) {
            // One whose level has closed (a raid reset over the dead) is ticked no more: the button is pressed at once.
            if (dead.isDeadOrDying() && (dead.deathTime >= 20 || server.getLevel(dead.level().dimension()) != dead.level())) {
                step("respawn " + dead.getGameProfile().name(), () -> {
                    printMessages();
                    ServerPlayer fresh = server.getPlayerList().respawn(dead, false, Entity.RemovalReason.KILLED);
                    players.set(players.indexOf(dead), fresh);
                    printed.remove(dead);
                    printed.put(fresh, 0);
                    if (client != null) {
                        client.respawned(dead, fresh);
                    }
                });
            }
        }
    }

    /** Stops the server: stopping event, players out, levels unloaded, stopped event. */
    public void stop() {
        post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(players)) {
            logout(player);
        }
        for (ServerLevel level : server.getAllLevels()) {
            post(new LevelEvent.Unload(level));
        }
        server.stopServer();
        post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        int repeated = repeats.values().stream().mapToInt(Integer::intValue).sum() - repeats.size();
        LOGGER.info("Server stopped: {} failures ({} of them repeats not shown)", failures.size(), repeated);
    }

    /** Stops the server and starts a new one over the same game directory, as a restart does (the mod stays loaded). */
    public void restart() {
        stop();
        startServer();
    }

    // Prints, per player, the messages received since the last call (the client first takes what was sent it).
    private void printMessages() {
        if (client != null) {
            client.sync();
        }
        for (ServerPlayer player : players) {
            List<Component> received = player.getReceivedMessages();
            int from = printed.getOrDefault(player, 0);
            for (int i = from; i < received.size(); i++) {
                out.accept("[" + player.getGameProfile().name() + "] " + received.get(i).getString());
            }
            printed.put(player, received.size());
        }
    }

    // ---- posting and failures ----

    <E extends Event> E postMod(E event) {
        step(event.getClass().getSimpleName(), () -> modBus.post(event));
        return event;
    }

    <E extends Event> E post(E event) {
        step(event.getClass().getName().substring(event.getClass().getPackageName().length() + 1),
                () -> NeoForge.EVENT_BUS.post(event));
        return event;
    }

    @FunctionalInterface
    interface Step {
        void run() throws Exception;
    }

    // Runs one step; a failure is recorded and logged (once per distinct error) and the host goes on.
    void step(String name, Step step) {
        try {
            step.run();
        } catch (Exception | Error e) {
            fail(name, e);
        }
    }

    private void fail(String step, Throwable error) {
        failures.add(new Failure(step, error));
        StackTraceElement[] trace = error.getStackTrace();
        String key = error.getClass().getName() + " " + error.getMessage() + " " + (trace.length > 0 ? trace[0] : "");
        if (repeats.merge(key, 1, Integer::sum) == 1) {
            LOGGER.error("{} failed", step, error);
        }
    }

    // ---- for tests ----

    public MinecraftServer server() {
        return server;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModContainer container() {
        return container;
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    public List<Class<?>> subscribers() {
        return Collections.unmodifiableList(subscribers);
    }

    public List<ResourceKey<? extends Registry<?>>> registriesWithoutStandIn() {
        return Collections.unmodifiableList(registriesWithoutStandIn);
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    /** The client beside the server, or null on the dedicated-server dist. */
    public ClientHost client() {
        return client;
    }

    /** Every failure caught so far, in order. */
    public List<Failure> failures() {
        return Collections.unmodifiableList(failures);
    }
}
