package com.renrito.exfilcraft.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.WaypointStyle;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.waypoints.WaypointStyleAssets;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRecipeBookSearchCategoriesEvent;
import net.neoforged.neoforge.client.event.RegisterSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Vector2f;
import org.slf4j.LoggerFactory;

/**
 * The physical client's part beside the integrated server, for a {@link Host} booted on the client dist: posts
 * the client mod-bus events and loads the client resources, makes the player the client belongs to (the first to
 * log in to it) the local player in a client level of their dimension (kept in step when the server moves them), carries payloads both ways as the
 * connection would, opens the registered screen for a menu the server opens, runs the client tick (keys, the
 * open screen, the GUI layers) and prints what the user sees: the open screen's title and buttons, the text it
 * draws, a container screen's filled slots and the HUD's text, each when it changes. The local player's inventory
 * and open menu follow the server's, and after a respawn the client follows the new player entity. Typed lines
 * ("!key name", "!click label", "!close", "!slot index", "!shift index", "!right index", "!hover index", "!at x y",
 * "!scroll notches label", "!chat text", "!type text") are the user's key presses, clicks, hovers, chat and typing.
 */
public final class ClientHost {
    private final Host host;
    private final Consumer<String> out;
    private final Map<Class<?>, Event> posted = new LinkedHashMap<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<CustomPacketPayload> sent = new ArrayList<>();
    // Keys held down by "!key", with the ticks each stays down.
    private final Map<KeyMapping, Integer> held = new LinkedHashMap<>();
    private Map<Identifier, GuiLayer> layers = Map.of();
    private Map<net.minecraft.world.inventory.MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> screens =
            Map.of();
    private ServerPlayer serverPlayer;
    // The name of the player the client belongs to (the first named at the start); others are remote players.
    private String user;
    private int delivered;
    private Vec3 lastPos;
    private float lastYRot;
    private float lastXRot;
    private int openedShown;
    private int packetsShown;
    private AbstractContainerMenu serverMenu;
    private Screen menuScreen;
    // The inventory screen open (on the local player's inventory menu), so closing it closes the menu on the server.
    private Screen inventoryScreen;
    private String shownScreen = "";
    private List<String> hud = List.of();
    // The open screen's drawn text as last printed, and the screen it was printed for.
    private List<String> screenText = List.of();
    private Screen textShownFor;
    private boolean syncing;
    private ContainerSync inventorySync = new ContainerSync();
    private ContainerSync menuSync = new ContainerSync();
    private AbstractContainerMenu syncedMenu;
    private String shownSlots = "";
    private Screen slotsShownFor;
    private List<String> tooltip = List.of();
    // The movement keys the server last had from the client, as the player-input packet sends them on a change.
    private Input sentInput = Input.EMPTY;
    // The client level's copies of the entities the local player tracks, by their id; the ids no copy could be made of.
    private final Map<Integer, Entity> tracked = new HashMap<>();
    private final Set<Integer> untrackable = new HashSet<>();
    // The effects the server last had on the local player.
    private final Set<Holder<MobEffect>> effectsSent = new HashSet<>();

    ClientHost(Host host, Consumer<String> out) {
        this.host = host;
        this.out = out;
    }

    // ---- boot: what the client loader posts after common setup, and the client resources ----

    void load() {
        RegisterKeyMappingsEvent keys = postMod(new RegisterKeyMappingsEvent());
        keyMappings.addAll(keys.getMappings());
        postMod(new RegisterParticleProvidersEvent());
        postMod(new RegisterColorHandlersEvent.BlockTintSources());
        postMod(new RegisterClientExtensionsEvent());
        screens = postMod(new RegisterMenuScreensEvent()).getScreens();
        postMod(new RegisterRecipeBookSearchCategoriesEvent());
        postMod(new RegisterItemDecorationsEvent());
        postMod(new RegisterSelectItemModelPropertyEvent());
        postMod(new RegisterSpecialModelRendererEvent());
        postMod(new ModelEvent.RegisterStandalone());
        EntityRenderersEvent.RegisterLayerDefinitions layerDefinitions =
                postMod(new EntityRenderersEvent.RegisterLayerDefinitions());
        EntityRenderersEvent.RegisterRenderers renderers = postMod(new EntityRenderersEvent.RegisterRenderers());
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        host.step("bake layer definitions", () -> layerDefinitions.getLayers().forEach((k, v) -> roots.put(k, v.get())));
        EntityModelSet models = new EntityModelSet(roots);
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(dispatcher, models,
                new ItemModelResolver(), new EquipmentAssetManager());
        // The game's renderer lookup answers what was registered, each built from the baked layers. The stand-in
        // has no vanilla model layers: a renderer built on one is left out (the lookup answers null for it).
        List<String> withoutVanillaLayer = new ArrayList<>();
        renderers.getEntityRenderers().forEach((type, provider) -> host.step("build renderer " + type, () -> {
            try {
                dispatcher.register(type, provider.create(context));
            } catch (IllegalArgumentException e) {
                if (!String.valueOf(e.getMessage()).startsWith("No model for layer minecraft:")) {
                    throw e;
                }
                withoutVanillaLayer.add(type.toString());
            }
        }));
        LoggerFactory.getLogger(ClientHost.class).info("No renderer for {} entity types built on vanilla model layers: {}",
                withoutVanillaLayer.size(), withoutVanillaLayer);
        postMod(new EntityRenderersEvent.AddLayers(models, context));
        layers = postMod(new RegisterGuiLayersEvent()).getLayers();

        Minecraft mc = Minecraft.getInstance();
        ClasspathResourceManager assets = ClasspathResourceManager.of(PackType.CLIENT_RESOURCES);
        mc.setResourceManager(assets);
        host.step("load waypoint styles", () -> loadWaypointStyles(assets));
    }

    // Waypoint styles (assets/<ns>/waypoint_style/<name>.json): distances and the sprites under hud/locator_bar_dot/.
    private static void loadWaypointStyles(ClasspathResourceManager assets) throws java.io.IOException {
        String folder = "waypoint_style";
        for (Map.Entry<Identifier, Resource> e : assets.listResources(folder, id -> id.getPath().endsWith(".json"))
                .entrySet()) {
            String path = e.getKey().getPath();
            String name = path.substring(folder.length() + 1, path.length() - ".json".length());
            try (Reader reader = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<Identifier> sprites = new ArrayList<>();
                JsonArray list = json.getAsJsonArray("sprites");
                for (int i = 0; i < list.size(); i++) {
                    Identifier sprite = Identifier.parse(list.get(i).getAsString());
                    sprites.add(sprite.withPrefix("hud/locator_bar_dot/"));
                }
                Minecraft.getInstance().gui.hud.getWaypointStyles().register(
                        ResourceKey.create(WaypointStyleAssets.ROOT_ID,
                                Identifier.fromNamespaceAndPath(e.getKey().getNamespace(), name)),
                        new WaypointStyle(json.has("near_distance") ? json.get("near_distance").getAsInt() : 0,
                                json.has("far_distance") ? json.get("far_distance").getAsInt() : 0, sprites));
            }
        }
    }

    // ---- the connection: login, logout, payloads both ways ----

    /** The player the client belongs to (the first to log in to it) is the local player when they log in. */
    void login(ServerPlayer player) {
        if (user == null) {
            user = player.getGameProfile().name();
        }
        if (serverPlayer != null || !user.equals(player.getGameProfile().name())) {
            return;
        }
        serverPlayer = player;
        delivered = 0;
        openedShown = player.getOpenedScreens().size();
        sent.clear();
        Minecraft mc = Minecraft.getInstance();
        mc.setConnection(new ClientPacketListener(new Connection(true) {
            // A packet the client sends reaches the server's listener of the local player.
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void send(Packet<?> packet) {
                ServerPlayer to = serverPlayer;
                if (to != null) host.step("packet to server " + packet, () -> ((Packet) packet).handle(to.connection));
            }
        }));
        packetsShown = player.connection.sentPackets().size();
        mc.gameMode = new MultiPlayerGameMode();
        enterLevel();
        ClientPacketDistributor.setSink(this::sendToServer);
        post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The local player leaves: the client logs out and is left without player, level or screen. */
    void logout(ServerPlayer player) {
        if (player != serverPlayer) {
            return;
        }
        post(new ClientPlayerNetworkEvent.LoggingOut());
        Minecraft mc = Minecraft.getInstance();
        host.step("close screen", () -> mc.setScreen(null));
        mc.player = null;
        mc.level = null;
        tracked.clear();
        untrackable.clear();
        effectsSent.clear();
        mc.gameMode = null;
        mc.gui.getBossOverlay().reset(); // leaving, the client forgets the boss bars
        mc.setConnection(null);
        ClientPacketDistributor.setSink(payload -> { });
        serverPlayer = null;
        menuScreen = null;
        inventoryScreen = null;
        held.keySet().forEach(key -> key.setDown(false));
        held.clear();
        sync();
    }

    /** The user quits the client: their player (if in) logs out, and the client is for the next player to log in. */
    public void quit() {
        if (serverPlayer != null) {
            host.logout(serverPlayer);
        }
        user = null;
    }

    /** The server swapped the local player's dead entity for the respawned one: the client follows the new one. */
    void respawned(ServerPlayer dead, ServerPlayer fresh) {
        if (dead != serverPlayer) {
            return;
        }
        serverPlayer = fresh;
        delivered = 0;
        openedShown = 0;
        enterLevel();
    }

    // A client level for the player's dimension and a new local player in it, where the server has them.
    private void enterLevel() {
        Minecraft mc = Minecraft.getInstance();
        // Entering another level closes the open screen, as the game does.
        if (mc.screen() != null) host.step("close screen", () -> mc.setScreen(null));
        ClientLevel level = new ClientLevel(serverPlayer.level().dimension(), RandomSource.create());
        LocalPlayer local = new LocalPlayer(level, serverPlayer.getGameProfile(), mc.getConnection());
        // The local player goes by the id the server gave it, as the login packet tells the client.
        local.setId(serverPlayer.getId());
        level.addPlayer(local);
        tracked.clear();
        untrackable.clear();
        effectsSent.clear();
        lastPos = serverPlayer.position();
        lastYRot = serverPlayer.getYRot();
        lastXRot = serverPlayer.getXRot();
        local.snapTo(lastPos.x, lastPos.y, lastPos.z, lastYRot, lastXRot);
        mc.level = level;
        mc.player = local;
        inventorySync = new ContainerSync();
        syncedMenu = null;
        sentInput = Input.EMPTY;
    }

    // A payload the client sends reaches the server's handler for the sending player, through its codec.
    private void sendToServer(CustomPacketPayload payload) {
        sent.add(payload);
        ServerPlayer player = serverPlayer;
        if (player == null) {
            return;
        }
        host.step("payload to server " + payload.type().id(), () -> {
            CustomPacketPayload decoded = overTheWire(PayloadRegistrar.serverboundRegistrations().get(payload.type()),
                    payload);
            if (decoded == null || !PayloadRegistrar.handleOnServer(decoded, IPayloadContext.of(player))) {
                throw new IllegalStateException("No server handler for " + payload.type().id());
            }
        });
    }

    // Encodes and decodes the payload as the connection would.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private CustomPacketPayload overTheWire(PayloadRegistrar.Registration<?> registration, CustomPacketPayload payload) {
        if (registration == null) {
            return null;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                host.server().registryAccess());
        ((StreamCodec) registration.codec()).encode(buf, payload);
        return (CustomPacketPayload) ((StreamCodec) registration.codec()).decode(buf);
    }

    /**
     * What the connection does between steps: hands the payloads the server sent the local player to their client
     * handlers, follows the player into another level or to a new position, opens (or closes) the screen of a menu
     * the server opened (or closed), then prints the open screen when it changed.
     */
    public void sync() {
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            if (serverPlayer != null) {
                followPlayer();
                followEntities();
                List<CustomPacketPayload> received = serverPlayer.getReceivedPayloads();
                while (serverPlayer != null && delivered < received.size()) {
                    CustomPacketPayload payload = received.get(delivered++);
                    host.step("payload to client " + payload.type().id(), () -> {
                        CustomPacketPayload decoded = overTheWire(
                                PayloadRegistrar.clientboundRegistrations().get(payload.type()), payload);
                        if (decoded != null) {
                            PayloadRegistrar.handleOnClient(decoded, IPayloadContext.of(Minecraft.getInstance().player));
                        }
                    });
                }
                if (serverPlayer != null) {
                    followMenu();
                    followPackets();
                    followContainers();
                }
            }
            printScreen();
        } finally {
            syncing = false;
        }
    }

    private void followPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != serverPlayer.level().dimension()) {
            // Another dimension: the client gets a new level and a new local player, as a respawn would.
            enterLevel();
            return;
        }
        Vec3 pos = serverPlayer.position();
        if (!pos.equals(lastPos) || serverPlayer.getYRot() != lastYRot || serverPlayer.getXRot() != lastXRot) {
            lastPos = pos;
            lastYRot = serverPlayer.getYRot();
            lastXRot = serverPlayer.getXRot();
            mc.player.snapTo(pos.x, pos.y, pos.z, lastYRot, lastXRot);
        }
        // The local player's effects follow the server player's, as the effect update and remove packets bring them.
        for (MobEffectInstance effect : serverPlayer.getActiveEffects()) {
            if (!effect.equals(mc.player.getEffect(effect.getEffect()))) {
                mc.player.forceAddEffect(new MobEffectInstance(effect), null);
            }
        }
        for (Holder<MobEffect> gone : effectsSent) {
            // The remove packet takes it off as it is, without the server's remove event.
            if (!serverPlayer.hasEffect(gone)) mc.player.getActiveEffectsMap().remove(gone);
        }
        effectsSent.clear();
        effectsSent.addAll(serverPlayer.getActiveEffectsMap().keySet());
    }

    // The game's default entity tracking range: 8 chunks.
    private static final double TRACKING_RANGE = 128.0;

    /**
     * The entities within tracking range of the local player in the server's level reach the client level as the
     * spawn and update packets bring them: a copy of the entity's type under its id and UUID, with its synced data
     * (and name, attributes and health), at its position; when the server no longer has it in range, the copy
     * leaves. Another player comes as a remote player of its profile, among the client level's players.
     */
    private void followEntities() {
        ClientLevel level = Minecraft.getInstance().level;
        Map<Integer, Entity> inRange = new HashMap<>();
        for (Entity entity : serverPlayer.level().getAllEntities()) {
            if (entity != serverPlayer && entity.distanceToSqr(serverPlayer) <= TRACKING_RANGE * TRACKING_RANGE) {
                inRange.put(entity.getId(), entity);
            }
        }
        for (Map.Entry<Integer, Entity> e : List.copyOf(tracked.entrySet())) {
            if (!inRange.containsKey(e.getKey())) {
                tracked.remove(e.getKey());
                host.step("remove " + e.getValue().getType(), e.getValue()::discard);
            }
        }
        for (Entity entity : inRange.values()) {
            Entity copy = tracked.get(entity.getId());
            if (copy == null && !untrackable.contains(entity.getId())) {
                host.step("spawn " + entity.getType() + " on the client", () -> {
                    Entity fresh = entity instanceof Player other ? new RemotePlayer(level, other.getGameProfile())
                            : entity.getType().create(level, EntitySpawnReason.LOAD);
                    fresh.setId(entity.getId());
                    fresh.setUUID(entity.getUUID());
                    fresh.getEntityData().assignValues(entity.getEntityData().packAll());
                    fresh.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                    if (fresh instanceof RemotePlayer remote) {
                        level.addPlayer(remote);
                    } else {
                        level.addFreshEntity(fresh);
                    }
                    tracked.put(entity.getId(), fresh);
                });
                copy = tracked.get(entity.getId());
                if (copy == null) {
                    untrackable.add(entity.getId());
                    continue;
                }
            }
            if (copy != null) {
                follow(entity, copy);
            }
        }
    }

    // What the update packets carry: the synced data that changed, the name, the attributes and health, and a move.
    private void follow(Entity entity, Entity copy) {
        host.step("update " + entity.getType() + " on the client", () -> {
            copy.getEntityData().assignValues(entity.getEntityData().packAll());
            if (!java.util.Objects.equals(entity.getCustomName(), copy.getCustomName())) {
                copy.setCustomName(entity.getCustomName());
            }
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity local) {
                for (AttributeInstance sent : living.getAttributes().getAttributesToSync()) {
                    AttributeInstance held = local.getAttribute(sent.getAttribute());
                    if (held.getBaseValue() != sent.getBaseValue()) held.setBaseValue(sent.getBaseValue());
                    if (!held.getModifiers().equals(sent.getModifiers())) {
                        held.removeModifiers();
                        sent.getModifiers().forEach(held::addTransientModifier);
                    }
                }
                if (living.getHealth() != local.getHealth()) local.setHealth(living.getHealth());
            }
            if (!entity.position().equals(copy.position()) || entity.getYRot() != copy.getYRot()
                    || entity.getXRot() != copy.getXRot()) {
                copy.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            }
        });
    }

    // A menu the server opened opens its registered screen on a client menu built from what the open-screen packet
    // carries; the server closing it closes the screen, and the user closing the screen closes the server's menu.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void followMenu() {
        Minecraft mc = Minecraft.getInstance();
        List<ServerPlayer.OpenScreen> opened = serverPlayer.getOpenedScreens();
        while (openedShown < opened.size()) {
            ServerPlayer.OpenScreen open = opened.get(openedShown++);
            // A menu without a registered screen shows a plain container screen: its title and slots.
            RegisterMenuScreensEvent.ScreenConstructor constructor = screens.getOrDefault(open.type(),
                    (menu, inventory, title) -> new AbstractContainerScreen<>(menu, inventory, title) { });
            host.step("open menu screen " + open.title().getString(), () -> {
                LocalPlayer local = mc.player;
                local.containerMenu = open.clientMenu(local.getInventory(), host.server().registryAccess());
                Screen screen = constructor.create(local.containerMenu, local.getInventory(), open.title());
                mc.setScreen(screen);
                menuScreen = screen;
                serverMenu = serverPlayer.containerMenu;
            });
        }
        // The user closed the inventory screen: the close packet closes the inventory menu on the server, whose
        // removed gives back the stack on the cursor.
        Screen open = mc.screen();
        if (inventoryScreen != null && open != inventoryScreen
                && serverPlayer.containerMenu == serverPlayer.inventoryMenu) {
            host.step("close inventory", serverPlayer::closeContainer);
        }
        inventoryScreen = open instanceof AbstractContainerScreen<?> shown && shown.getMenu() == mc.player.inventoryMenu
                ? open : null;
        if (menuScreen == null) {
            return;
        }
        if (serverPlayer.containerMenu != serverMenu) {
            // The server closed (or replaced) the menu: so goes its screen.
            if (mc.screen() == menuScreen) {
                host.step("close menu screen", () -> mc.setScreen(null));
            }
            menuScreen = null;
            mc.player.containerMenu = mc.player.inventoryMenu;
        } else if (mc.screen() != menuScreen) {
            // The user closed the menu's screen: the server closes the menu, as the close packet would.
            menuScreen = null;
            mc.player.containerMenu = mc.player.inventoryMenu;
            host.step("close menu", serverPlayer::closeContainer);
        }
    }

    // The game packets the server sent the local player since the last sync reach the client's listener.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void followPackets() {
        List<Packet<?>> packets = serverPlayer.connection.sentPackets();
        while (packetsShown < packets.size()) {
            Packet packet = packets.get(packetsShown++);
            host.step("packet to client " + packet, () -> packet.handle(Minecraft.getInstance().getConnection()));
        }
    }

    // The inventory and the open menu (the inventory's own when none) follow the server's, as the game's container
    // sync does; each menu's sync starts afresh, as opening it sends everything.
    private void followContainers() {
        LocalPlayer local = Minecraft.getInstance().player;
        inventorySync.inventory(serverPlayer.getInventory(), local.getInventory());
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != local.containerMenu.containerId) {
            return;
        }
        if (menu != syncedMenu) {
            syncedMenu = menu;
            menuSync = new ContainerSync();
        }
        menuSync.menu(menu, local.containerMenu);
    }

    // ---- the client tick and what the user sees ----

    /** One client tick: the tick events around the keys and the open screen's tick, then the GUI drawn. */
    public void tick() {
        sync();
        Minecraft mc = Minecraft.getInstance();
        post(new ClientTickEvent.Pre());
        if (mc.player != null) {
            handleKeys(mc);
            fall(serverPlayer);
        }
        Screen screen = mc.screen();
        if (screen != null) {
            host.step("screen tick", screen::tick);
        }
        if (mc.player != null) {
            // The client ticks its own player, as it does the level's entities.
            host.step("local player tick", mc.player::tick);
        }
        post(new ClientTickEvent.Post());
        released();
        draw(mc);
        sync();
    }

    // The vanilla keys the client acts on itself: the inventory key, the hotbar keys, and (with no screen open) the
    // drop, attack and use keys.
    private void handleKeys(Minecraft mc) {
        Options options = mc.options;
        while (options.keyInventory.consumeClick()) {
            if (mc.screen() == null && serverPlayer.getVehicle()
                    instanceof net.minecraft.world.entity.vehicle.boat.AbstractChestBoat boat) {
                // Riding a chest boat, the key asks the server to open the boat's chest instead.
                host.step("open vehicle inventory", () -> boat.openCustomInventoryScreen(serverPlayer));
            } else if (mc.screen() == null) {
                host.step("open inventory", () -> mc.setScreen(new InventoryScreen(mc.player.inventoryMenu,
                        mc.player.getInventory(), Component.translatable("container.crafting"))));
            }
        }
        for (int i = 0; i < options.keyHotbarSlots.length; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) {
                selectSlot(mc.player, i);
            }
        }
        while (options.keyDrop.consumeClick()) {
            if (mc.screen() == null) {
                host.step("drop", () -> serverPlayer.drop(false));
            }
        }
        while (options.keySwapOffhand.consumeClick()) {
            if (mc.screen() == null) {
                host.step("swap hands", () -> swapHands(serverPlayer));
            }
        }
        walk(mc.player, mc.screen() != null ? Input.EMPTY : new Input(options.keyUp.isDown(), options.keyDown.isDown(),
                options.keyLeft.isDown(), options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(),
                options.keySprint.isDown()));
        while (options.keyAttack.consumeClick()) {
            if (mc.screen() == null) {
                attack(mc.player);
            }
        }
        while (options.keyUse.consumeClick()) {
            if (mc.screen() == null) {
                use(mc.player);
            }
        }
        // A use the key started ends when the key is let go, as the release packet tells the server.
        if (!options.keyUse.isDown() && serverPlayer.isUsingItem()) {
            host.step("release use", serverPlayer::releaseUsingItem);
            // The key is let go once: a release that failed on its way ends the use all the same.
            if (serverPlayer.isUsingItem()) serverPlayer.stopUsingItem();
        }
    }

    // The client's own gravity: a player at rest with nothing under their feet (not flying, riding or swimming)
    // starts to fall, as the move it sends says; the server's tick carries the fall on down to the floor.
    private void fall(ServerPlayer player) {
        if (player.onGround() || player.getAbilities().flying || player.isSpectator() || player.isPassenger()
                || player.isInWater() || !player.isAlive() || player.getDeltaMovement().lengthSqr() >= 1.0E-7) {
            return;
        }
        host.step("fall", () -> player.setDeltaMovement(0, -player.getAttributeValue(Attributes.GRAVITY), 0));
    }

    // The swap key trades what the main hand and the off hand hold, as the server takes the swap action.
    private static void swapHands(ServerPlayer player) {
        ItemStack off = player.getOffhandItem();
        player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, off);
        player.stopUsingItem();
    }

    // The game's walking pace: 4.317 blocks a second at the player's movement speed of 0.1.
    private static final double WALK_PACE = 4.317 / 20 / 0.1;

    /**
     * The movement keys held this tick. What changed goes to the server as the player-input packet does (its last
     * client input; the sneak key crouches); the sprint key with forward sprints (1.3 times the pace), the jump key
     * jumps off the ground, and the walking keys move the player along their facing by the movement speed (times
     * the sneaking speed while crouching) through Entity.move, which the client then follows.
     */
    private void walk(LocalPlayer local, Input input) {
        ServerPlayer player = serverPlayer;
        if (!input.equals(sentInput)) {
            sentInput = input;
            host.step("player input", () -> {
                player.setLastClientInput(input);
                player.setShiftKeyDown(input.shift());
                player.setJumping(input.jump());
            });
            local.setShiftKeyDown(input.shift());
        }
        // Riding a boat, the walking keys steer the boat instead, as the client's boat takes them.
        if (player.getVehicle() instanceof net.minecraft.world.entity.vehicle.boat.AbstractBoat boat
                && boat.getControllingPassenger() == player) {
            host.step("steer", () -> boat.setInput(input.left(), input.right(), input.forward(), input.backward()));
            return;
        }
        double forward = (input.forward() ? 1 : 0) - (input.backward() ? 1 : 0);
        double left = (input.left() ? 1 : 0) - (input.right() ? 1 : 0);
        boolean sprint = forward > 0 && !input.shift() && (input.sprint() || player.isSprinting());
        if (sprint != player.isSprinting()) {
            player.setSprinting(sprint);
            local.setSprinting(sprint);
        }
        if (input.jump() && player.onGround()) {
            host.step("jump", player::jumpFromGround);
        }
        if (forward == 0 && left == 0 || !player.isAlive()) {
            return;
        }
        double pace = player.getAttributeValue(Attributes.MOVEMENT_SPEED) * WALK_PACE * (sprint ? 1.3 : 1.0)
                * (input.shift() ? player.getAttributeValue(Attributes.SNEAKING_SPEED) : 1.0) / Math.hypot(forward, left);
        double yaw = Math.toRadians(player.getYRot());
        Vec3 step = new Vec3((left * Math.cos(yaw) - forward * Math.sin(yaw)) * pace, 0,
                (forward * Math.cos(yaw) + left * Math.sin(yaw)) * pace);
        // The server moves the player and counts the move (a sprint tires), as for a move packet.
        host.step("walk", () -> {
            player.move(MoverType.PLAYER, step);
            player.checkMovementStatistics(step.x, step.y, step.z);
        });
    }

    // A hotbar key selects the slot on the client and, as the carried-item packet would, on the server.
    private void selectSlot(LocalPlayer local, int slot) {
        local.getInventory().setSelectedSlot(slot);
        serverPlayer.getInventory().setSelectedSlot(slot);
    }

    /**
     * The use key on what is under the crosshair, as the game's use does (an entity or item event cancelled on the
     * client sends nothing to the server). An entity: EntityInteract on the client and on the server, then (not
     * cancelled) the server's entity of that id is interacted with and, when that passed and it is living, the held
     * item is used on it (interactLivingEntity). A block: RightClickBlock on the client, then (cancelled there or not)
     * the server's use of the block as the use-on packet brings it. With neither, or when that did not take the click,
     * the held item is used: RightClickItem on both sides, then the item's use (the stack it turned into goes in the
     * hand); the main hand's, then, when that took nothing, what the off hand holds.
     */
    private void use(LocalPlayer local) {
        ServerPlayer player = serverPlayer;
        HitResult hit = pick(local);
        InteractionHand hand = InteractionHand.MAIN_HAND;
        InteractionResult[] result = {InteractionResult.PASS};
        if (hit instanceof EntityHitResult on) {
            if (post(new PlayerInteractEvent.EntityInteract(local, hand, on.getEntity())).isCanceled()) {
                return;
            }
            // The interact packet names the entity by its id.
            Entity target = player.level().getEntity(on.getEntity().getId());
            if (target == null) {
                return;
            }
            PlayerInteractEvent.EntityInteract onServer = post(new PlayerInteractEvent.EntityInteract(player, hand, target));
            if (onServer.isCanceled()) {
                return;
            }
            host.step("interact " + target.getType(), () -> {
                result[0] = target.interact(player, hand, on.getLocation().subtract(target.position()));
                ItemStack held = player.getItemInHand(hand);
                if (!result[0].consumesAction() && target instanceof LivingEntity living && !held.isEmpty()) {
                    result[0] = held.getItem().interactLivingEntity(held, player, living, hand);
                }
            });
        } else if (hit instanceof BlockHitResult on) {
            // The use-on packet goes to the server whether or not the client's event was cancelled.
            post(new PlayerInteractEvent.RightClickBlock(local, hand, on.getBlockPos(), on));
            host.step("use on " + player.level().getBlockState(on.getBlockPos()), () -> result[0] = player.gameMode
                    .useItemOn(player, player.level(), player.getItemInHand(hand), hand, on));
        }
        if (result[0].consumesAction() || result[0] instanceof InteractionResult.Fail) {
            return;
        }
        for (InteractionHand held : InteractionHand.values()) {
            if (held == InteractionHand.OFF_HAND && player.getOffhandItem().isEmpty()) return;
            if (post(new PlayerInteractEvent.RightClickItem(local, held)).isCanceled()) {
                return;
            }
            PlayerInteractEvent.RightClickItem onServer = post(new PlayerInteractEvent.RightClickItem(player, held));
            if (!onServer.isCanceled() && !player.getItemInHand(held).isEmpty()) {
                host.step("use " + player.getItemInHand(held), () -> {
                    ItemStack stack = player.getItemInHand(held);
                    result[0] = stack.getItem().use(player.level(), player, held);
                    if (result[0] instanceof InteractionResult.Success done && done.heldItemTransformedTo() != null
                            && done.heldItemTransformedTo() != stack) {
                        player.setItemInHand(held, done.heldItemTransformedTo());
                    }
                });
                if (result[0].consumesAction() || result[0] instanceof InteractionResult.Fail) return;
            }
        }
    }

    /**
     * The attack key on what is under the crosshair. An entity: AttackEntityEvent on the client, then the server
     * player's attack as the attack packet brings it. A block: LeftClickBlock on the client, then the server's
     * start of digging (which breaks it).
     */
    private void attack(LocalPlayer local) {
        ServerPlayer player = serverPlayer;
        HitResult hit = pick(local);
        if (hit instanceof EntityHitResult on) {
            if (post(new AttackEntityEvent(local, on.getEntity())).isCanceled()) {
                return;
            }
            // The attack packet names the entity by its id.
            Entity target = player.level().getEntity(on.getEntity().getId());
            if (target != null) {
                host.step("attack " + target.getType(), () -> player.attack(target));
            }
        } else if (hit instanceof BlockHitResult on) {
            if (post(new PlayerInteractEvent.LeftClickBlock(local, on.getBlockPos(), on.getDirection(),
                    PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) {
                return;
            }
            host.step("break " + player.level().getBlockState(on.getBlockPos()), () -> player.gameMode
                    .handleBlockBreakAction(on.getBlockPos(), ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK,
                            on.getDirection(), player.level().getMaxY(), 0));
        }
    }

    /**
     * What the crosshair is on, as the view from the local player's eyes meets it in the client's level: the
     * nearer of the pickable entity within the entity interaction range (3 blocks) and the block within
     * the block interaction range (4.5 blocks); null for neither.
     */
    private static HitResult pick(LocalPlayer local) {
        Vec3 eye = local.getEyePosition();
        Vec3 view = local.getViewVector(1.0F);
        Vec3 end = eye.add(view.scale(3.0));
        HitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : local.level().getAllEntities()) {
            if (entity == local || entity.isRemoved() || !entity.isPickable()) {
                continue;
            }
            AABB box = entity.getBoundingBox();
            double distance = box.contains(eye) ? 0 : box.clip(eye, end).map(eye::distanceTo).orElse(Double.MAX_VALUE);
            if (distance < bestDistance) {
                best = new EntityHitResult(entity, box.contains(eye) ? eye : box.clip(eye, end).orElseThrow());
                bestDistance = distance;
            }
        }
        BlockHitResult block = local.level().clip(new ClipContext(eye, eye.add(view.scale(4.5)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, local));
        if (block.getType() == HitResult.Type.BLOCK && eye.distanceTo(block.getLocation()) < bestDistance) {
            return block;
        }
        return best;
    }

    // Keys pressed by "!key" are let go after the last tick they are held for.
    private void released() {
        held.replaceAll((key, ticks) -> ticks - 1);
        held.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            e.getKey().setDown(false);
            return true;
        });
    }

    // The GUI drawn as a frame would: every layer, then the open screen; the layers' text is the HUD printed.
    private void draw(Minecraft mc) {
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        Text hudText = new Text(width, height);
        // The boss bars the server shows the player, at the top of the screen: each one's name and progress.
        for (LerpingBossEvent boss : mc.gui.getBossOverlay().events()) {
            hudText.centeredText(mc.font, boss.getName().getString() + " " + Math.round(boss.getProgress() * 100F) + "%",
                    width / 2, 3, -1);
        }
        for (Map.Entry<Identifier, GuiLayer> e : layers.entrySet()) {
            host.step("layer " + e.getKey(), () -> e.getValue().render(hudText, DeltaTracker.ZERO));
        }
        Screen screen = mc.screen();
        if (screen != null) {
            Text drawn = new Text(width, height);
            host.step("draw " + screen.getClass().getSimpleName(), () -> screen.extractRenderState(drawn, -1, -1, 0F));
            printText(screen, drawn.lines);
        }
        if (!hudText.lines.equals(hud)) {
            hud = List.copyOf(hudText.lines);
            out.accept("[HUD] " + (hud.isEmpty() ? "(nothing)" : String.join(" | ", hud)));
        }
    }

    // The text the open screen drew, printed when it changed (a screen opened again prints it again).
    private void printText(Screen screen, List<String> lines) {
        // A screen the tick opened shows its title first.
        printScreen();
        if (screen != textShownFor) {
            textShownFor = screen;
            screenText = List.of();
        }
        if (!lines.equals(screenText)) {
            screenText = List.copyOf(lines);
            out.accept("[Text] " + (screenText.isEmpty() ? "(nothing)" : String.join(" | ", screenText)));
        }
    }

    private void printScreen() {
        Screen screen = Minecraft.getInstance().screen();
        if (screen == null) {
            textShownFor = null;
            screenText = List.of();
        }
        String shown = screen == null ? "" : screen.getTitle().getString() + " " + buttons(screen);
        if (!shown.equals(shownScreen)) {
            shownScreen = shown;
            out.accept(screen == null ? "[Screen] closed" : "[Screen] " + shown);
        }
        String slots = screen instanceof AbstractContainerScreen<?> container ? slots(container.getMenu()) : "";
        if (screen != slotsShownFor) {
            slotsShownFor = screen;
            shownSlots = "";
        }
        if (!slots.equals(shownSlots)) {
            shownSlots = slots;
            out.accept("[Slots] " + (slots.isEmpty() ? "(none)" : slots));
        }
    }

    // The menu's non-empty slots: "index: count item id", comma-separated.
    private static String slots(AbstractContainerMenu menu) {
        List<String> held = new ArrayList<>();
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (!stack.isEmpty()) {
                held.add(i + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        return String.join(", ", held);
    }

    private static List<String> buttons(Screen screen) {
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton button && button.visible) {
                labels.add(button.getMessage().getString() + (button.active ? "" : " (off)"));
            }
        }
        return labels;
    }

    /** Graphics keeping the text drawn, in order, with the middle of each line on the screen. */
    private static final class Text extends GuiGraphicsExtractor {
        final List<String> lines = new ArrayList<>();
        final List<Vector2f> middles = new ArrayList<>();

        Text(int width, int height) {
            super(width, height);
        }

        @Override public void text(Font f, String t, int x, int y, int c) { add(f, t, x, y); }
        @Override public void text(Font f, String t, int x, int y, int c, boolean s) { add(f, t, x, y); }
        @Override public void text(Font f, Component t, int x, int y, int c) { add(f, t.getString(), x, y); }
        @Override public void text(Font f, Component t, int x, int y, int c, boolean s) { add(f, t.getString(), x, y); }
        @Override public void text(Font f, FormattedCharSequence t, int x, int y, int c) { add(f, t.plainText(), x, y); }
        @Override public void text(Font f, FormattedCharSequence t, int x, int y, int c, boolean s) {
            add(f, t.plainText(), x, y);
        }
        @Override public void centeredText(Font f, String t, int x, int y, int c) { add(f, t, x - f.width(t) / 2, y); }
        @Override public void centeredText(Font f, Component t, int x, int y, int c) {
            add(f, t.getString(), x - f.width(t) / 2, y);
        }
        @Override public void centeredText(Font f, FormattedCharSequence t, int x, int y, int c) {
            add(f, t.plainText(), x - f.width(t) / 2, y);
        }
        @Override public void textWithWordWrap(Font f, Component t, int x, int y, int w, int c) {
            add(f, t.getString(), x, y);
        }

        private void add(Font font, String text, int x, int y) {
            if (text != null && !text.isBlank()) {
                lines.add(text);
                middles.add(pose().transformPosition(new Vector2f(x + font.width(text) / 2F, y + font.lineHeight / 2F)));
            }
        }
    }

    // ---- typed input ----

    /**
     * Runs a typed client line: "!key name [ticks]" presses a key (held that many ticks), "!click label" a button (or a list row), "!close"
     * closes the screen; in a container screen "!slot index", "!shift index" and "!right index" click a slot (plain,
     * shift or right) and
     * "!hover index" prints its tooltip; "!at x y" clicks that point of the screen; "!chat text" says the text in
     * chat; "!type text" types the text into the open screen's text box. False when there was nothing to press, click,
     * hover, close, say or type into.
     */
    boolean input(String line) {
        String[] parts = line.substring(1).strip().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].strip() : "";
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            out.accept("No local player is logged in");
            return false;
        }
        boolean done = switch (parts[0]) {
            case "key" -> pressKey(mc, arg);
            case "click" -> click(mc, arg);
            case "close" -> close(mc);
            case "slot" -> clickSlot(mc, arg, ClickType.PICKUP, 0);
            case "shift" -> clickSlot(mc, arg, ClickType.QUICK_MOVE, 0);
            case "right" -> clickSlot(mc, arg, ClickType.PICKUP, 1);
            case "hover" -> hover(mc, arg);
            case "at" -> at(mc, arg);
            case "scroll" -> scroll(mc, arg);
            case "chat" -> chat(arg);
            case "type" -> type(mc, arg);
            default -> {
                out.accept("Client lines: !key <name> [<ticks held>] (key.use, key.attack, key.drop, key.hotbar.1 ... 9,"
                        + " or a mod's key),"
                        + " !click <label>, !close, !slot <index>, !shift <index>, !right <index>, !hover <index>,"
                        + " !at <x> <y>, !scroll <notches> <label>,"
                        + " !chat <text>, !type <text>, !logout <name>, !login <name>");
                yield false;
            }
        };
        sync();
        return done;
    }

    // A chat line goes to the server as the chat packet would.
    private boolean chat(String text) {
        if (text.isEmpty()) {
            out.accept("Nothing to say");
            return false;
        }
        ServerPlayer player = serverPlayer;
        host.step("chat", () -> player.connection.handleChat(new ServerboundChatPacket(text)));
        return true;
    }

    // Typed text goes into the open screen's focused text box (else its first one), as the keys would type it.
    private boolean type(Minecraft mc, String text) {
        Screen screen = mc.screen();
        EditBox box = screen == null ? null : screen.getFocused() instanceof EditBox focused ? focused
                : screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElse(null);
        if (box == null) {
            out.accept("No text box is open");
            return false;
        }
        host.step("type", () -> box.insertText(text));
        return true;
    }

    private boolean close(Minecraft mc) {
        Screen screen = mc.screen();
        if (screen == null) {
            out.accept("No screen is open");
            return false;
        }
        host.step("close " + screen.getClass().getSimpleName(), screen::onClose);
        return true;
    }

    // "name [ticks]": the key goes down and stays down for that many ticks (one by default).
    private boolean pressKey(Minecraft mc, String arg) {
        String[] parts = arg.split("\\s+");
        String name = parts[0];
        int ticks = parts.length > 1 && parts[1].matches("\\d+") ? Math.max(1, Integer.parseInt(parts[1])) : 1;
        KeyMapping key = key(name);
        if (key == null) {
            List<String> names = new ArrayList<>();
            allKeys().forEach(k -> names.add(k.getName()));
            out.accept("No key named " + name + " among " + names);
            return false;
        }
        Screen screen = mc.screen();
        if (screen != null) {
            // With a screen open, keys go to the screen.
            KeyEvent event = new KeyEvent(key.getKey().value(), 0, 0);
            host.step("key " + key.getName(), () -> {
                screen.keyPressed(event);
                screen.keyReleased(event);
            });
            return true;
        }
        key.setDown(true);
        held.put(key, ticks);
        return true;
    }

    /** The registered or vanilla key mapping named name (in full, or the part after its last dot). */
    public KeyMapping key(String name) {
        for (KeyMapping key : allKeys()) {
            String full = key.getName();
            if (full.equals(name) || full.substring(full.lastIndexOf('.') + 1).equals(name)) {
                return key;
            }
        }
        return null;
    }

    private List<KeyMapping> allKeys() {
        Options options = Minecraft.getInstance().options;
        List<KeyMapping> all = new ArrayList<>(keyMappings);
        all.addAll(List.of(options.keyInventory, options.keyUse, options.keyAttack, options.keyChat,
                options.keyPlayerList, options.keyShift, options.keyDrop));
        all.addAll(List.of(options.keyUp, options.keyLeft, options.keyDown, options.keyRight, options.keyJump,
                options.keySprint, options.keySwapOffhand));
        all.addAll(List.of(options.keyHotbarSlots));
        return all;
    }

    /** Clicks the open screen's button whose label contains the text, else the drawn text that does (a list row). */
    private boolean click(Minecraft mc, String label) {
        Screen screen = mc.screen();
        if (screen == null) {
            out.accept("No screen is open");
            return false;
        }
        String wanted = label.toLowerCase(Locale.ROOT);
        for (GuiEventListener child : List.copyOf(screen.children())) {
            if (child instanceof AbstractButton button && button.visible
                    && button.getMessage().getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                if (!button.active) {
                    out.accept("The button " + button.getMessage().getString() + " is off");
                    return false;
                }
                return clickAt(screen, button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
            }
        }
        Text drawn = new Text(screen.width, screen.height);
        host.step("draw " + screen.getClass().getSimpleName(), () -> screen.extractRenderState(drawn, -1, -1, 0F));
        for (int i = 0; i < drawn.lines.size(); i++) {
            if (drawn.lines.get(i).toLowerCase(Locale.ROOT).contains(wanted)) {
                return clickAt(screen, drawn.middles.get(i).x, drawn.middles.get(i).y);
            }
        }
        out.accept("No button or text " + label + " among " + buttons(screen));
        return false;
    }

    /**
     * A left click (button 0; a shift click by its type) or a right click (button 1) on a slot of the open container
     * screen, as the click packet carries it: the server menu's clicked, then its changes sent (the client's copy
     * follows on the sync).
     */
    private boolean clickSlot(Minecraft mc, String index, ClickType type, int button) {
        Slot slot = slot(mc, index);
        if (slot == null) {
            return false;
        }
        ServerPlayer player = serverPlayer;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != mc.player.containerMenu.containerId || !menu.stillValid(player)) {
            out.accept("The server has no menu open for this screen");
            return false;
        }
        host.step("click slot " + slot.index, () -> {
            menu.clicked(slot.index, button, type, player);
            menu.broadcastChanges();
        });
        return true;
    }

    // Hovers the slot: prints the tooltip the screen would draw for its stack.
    private boolean hover(Minecraft mc, String index) {
        Slot slot = slot(mc, index);
        ItemStack stack = slot == null ? ItemStack.EMPTY : slot.getItem();
        if (stack.isEmpty()) {
            if (slot != null) {
                out.accept("Slot " + index + " is empty");
            }
            return false;
        }
        List<String> lines = new ArrayList<>();
        host.step("tooltip of " + stack, () -> stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player,
                TooltipFlag.NORMAL).forEach(line -> lines.add(line.getString())));
        tooltip = List.copyOf(lines);
        out.accept("[Tooltip] " + String.join(" | ", tooltip));
        return true;
    }

    // The open container screen's slot of that index, or null (having said why).
    private Slot slot(Minecraft mc, String index) {
        if (!(mc.screen() instanceof AbstractContainerScreen<?> screen)) {
            out.accept("No container screen is open");
            return null;
        }
        AbstractContainerMenu menu = screen.getMenu();
        int i = index.matches("\\d{1,4}") ? Integer.parseInt(index) : -1;
        if (i < 0 || i >= menu.slots.size()) {
            out.accept("No slot " + index + " among the menu's " + menu.slots.size());
            return null;
        }
        return menu.getSlot(i);
    }

    // "!at x y": a left click at that point of the open screen.
    private boolean at(Minecraft mc, String point) {
        Screen screen = mc.screen();
        String[] xy = point.split("\\s+");
        try {
            if (screen != null && xy.length == 2) {
                return clickAt(screen, Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            }
        } catch (NumberFormatException e) {
            // Said below.
        }
        out.accept(screen == null ? "No screen is open" : "!at takes the point's x and y");
        return false;
    }

    // "!scroll <notches> <label>": the mouse wheel turned that many notches (negative: down a list), one at a time,
    // over the drawn text containing the label.
    private boolean scroll(Minecraft mc, String arg) {
        Screen screen = mc.screen();
        String[] parts = arg.split("\\s+", 2);
        if (screen == null || parts.length < 2 || !parts[0].matches("-?\\d{1,3}")) {
            out.accept(screen == null ? "No screen is open" : "!scroll takes the wheel's notches and a label");
            return false;
        }
        int notches = Integer.parseInt(parts[0]);
        String wanted = parts[1].toLowerCase(Locale.ROOT);
        Text drawn = new Text(screen.width, screen.height);
        host.step("draw " + screen.getClass().getSimpleName(), () -> screen.extractRenderState(drawn, -1, -1, 0F));
        for (int i = 0; i < drawn.lines.size(); i++) {
            if (drawn.lines.get(i).toLowerCase(Locale.ROOT).contains(wanted)) {
                double x = drawn.middles.get(i).x, y = drawn.middles.get(i).y;
                boolean[] took = {false};
                host.step("scroll at " + (int) x + ", " + (int) y, () -> {
                    for (int n = 0; n < Math.abs(notches); n++) took[0] |= screen.mouseScrolled(x, y, 0, Math.signum(notches));
                });
                return took[0];
            }
        }
        out.accept("No text " + parts[1] + " on the screen");
        return false;
    }

    // A left click there, pressed and released, as the mouse would; true when the screen took it.
    private boolean clickAt(Screen screen, double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0, 0);
        boolean[] hit = {false};
        host.step("click at " + (int) x + ", " + (int) y, () -> {
            hit[0] = screen.mouseClicked(event, false);
            screen.mouseReleased(event);
        });
        return hit[0];
    }

    // ---- posting ----

    private <E extends Event & IModBusEvent> E postMod(E event) {
        posted.put(event.getClass(), event);
        return host.postMod(event);
    }

    private <E extends Event> E post(E event) {
        return host.post(event);
    }

    // ---- for tests ----

    /** The client mod-bus event of this class as the boot posted it (its registrations), or null. */
    @SuppressWarnings("unchecked")
    public <E extends Event> E posted(Class<E> type) {
        return (E) posted.get(type);
    }

    /** The server side of the local player, or null. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The payloads the client sent since the local player logged in, in order. */
    public List<CustomPacketPayload> sent() {
        return sent;
    }

    /** The GUI layers, in drawing order. */
    public Map<Identifier, GuiLayer> layers() {
        return Collections.unmodifiableMap(layers);
    }

    /** The HUD text the last frame drew. */
    public List<String> hud() {
        return hud;
    }

    /** The open screen's text as last printed. */
    public List<String> screenText() {
        return screenText;
    }

    /** The lines of the tooltip the last "!hover" printed. */
    public List<String> tooltip() {
        return tooltip;
    }
}
