package com.renrito.exfilcraft.client;

import com.mojang.authlib.GameProfile;
import com.renrito.exfilcraft.example.Host;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A client beside the shared host: a local player in a client level, the sent payloads, a client mod bus. */
final class ClientHarness {
    static final ResourceKey<Level> RAID = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("exfilcraft", "raid/forest"));
    /** What the client sent to the server since the last join. */
    static final List<CustomPacketPayload> SENT = Collections.synchronizedList(new ArrayList<>());
    private static IEventBus clientModBus;

    private ClientHarness() {
    }

    /** Boots the shared host and puts a fresh local player named name in a client level of dim; no screen. */
    static LocalPlayer join(String name, ResourceKey<Level> dim) {
        Host.shared();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        ClientLevel level = new ClientLevel(dim, RandomSource.create());
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name), null);
        level.addPlayer(player);
        mc.level = level;
        mc.player = player;
        ClientPacketDistributor.setSink(SENT::add);
        SENT.clear();
        return player;
    }

    /** Leaves the client empty again (no player, level or screen; sends dropped), so other tests start clean. */
    static void leave() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        ClientPacketDistributor.setSink(payload -> { });
        SENT.clear();
    }

    static LocalPlayer join(String name) {
        return join(name, Level.OVERWORLD);
    }

    /** Hands the payload to the client handler registered for its type, as the connection would. */
    static void receive(CustomPacketPayload payload) {
        if (!PayloadRegistrar.handleOnClient(payload, IPayloadContext.of(Minecraft.getInstance().player))) {
            throw new AssertionError("no client handler for " + payload.type());
        }
    }

    static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    static <T extends CustomPacketPayload> List<T> sent(Class<T> type) {
        synchronized (SENT) {
            return SENT.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }

    /** The screen's button whose label contains text (label as shown, translation key otherwise). */
    static AbstractButton button(Screen screen, String text) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton b && label(b).contains(text)) {
                return b;
            }
        }
        throw new AssertionError("no button '" + text + "' among " + labels(screen));
    }

    /** Clicks the screen at the middle of its button whose label contains text (a disabled one takes no click). */
    static boolean click(Screen screen, String text) {
        AbstractButton b = button(screen, text);
        return click(screen, b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
    }

    static boolean click(Screen screen, double x, double y) {
        boolean hit = screen.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(x, y, 0, 0), false);
        screen.mouseReleased(new net.minecraft.client.input.MouseButtonEvent(x, y, 0, 0));
        return hit;
    }

    static List<String> labels(Screen screen) {
        List<String> out = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton b) {
                out.add(label(b));
            }
        }
        return out;
    }

    static String label(AbstractButton b) {
        var c = b.getMessage();
        return c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                ? t.getKey() : c.getString();
    }

    /** Posts a mod-bus event on a bus carrying the client subscribers' mod-bus listeners (built once). */
    static <E extends Event & IModBusEvent> E postClientMod(E event) {
        synchronized (ClientHarness.class) {
            if (clientModBus == null) {
                clientModBus = buildClientModBus();
            }
        }
        clientModBus.post(event);
        return event;
    }

    private static IEventBus buildClientModBus() {
        Host.shared();
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        try {
            for (Class<?> type : clientSubscribers()) {
                for (Method m : type.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1
                            && IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                        bus.register(m);
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The menu-screen wiring the mod's constructor adds on the physical client.
        RepairsmithClient.register(bus);
        DisenchantClient.register(bus);
        PlotVillagerClient.register(bus);
        AuctionTradeClient.register(bus);
        FletchingClient.register(bus);
        TableSawClient.register(bus);
        KilnClient.register(bus);
        BackpackClient.register(bus);
        return bus;
    }

    private static List<Class<?>> clientSubscribers() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader loader = ClientHarness.class.getClassLoader();
        String pkg = "com/renrito/exfilcraft/client";
        for (URL url : Collections.list(loader.getResources(pkg))) {
            if (!"file".equals(url.getProtocol())) continue;
            Path dir = Path.of(url.toURI());
            Path root = dir.getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    if (!f.toString().endsWith(".class")) continue;
                    String bytes;
                    try (InputStream in = Files.newInputStream(f)) {
                        bytes = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                    }
                    if (!bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                    String rel = root.relativize(f).toString().replace('\\', '/');
                    Class<?> type = Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, loader);
                    EventBusSubscriber a = type.getAnnotation(EventBusSubscriber.class);
                    if (a != null && Arrays.asList(a.value()).contains(Dist.CLIENT) && !out.contains(type)) {
                        out.add(type);
                    }
                }
            }
        }
        return out;
    }
}
