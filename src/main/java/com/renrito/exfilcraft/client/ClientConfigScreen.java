package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.AfkClientPrefPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * The mod's config screen, for the keys that only change what this client shows: the quest
 * tracker, the sandstorm look, the world borders, and whether the player may be marked away when
 * idle. That last one is the player's own wish, so it is sent to the server on login and whenever
 * the screen closes.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public class ClientConfigScreen extends Screen {
    private static final int ROW_HEIGHT = 24;
    private static final int BUTTON_WIDTH = 150;

    private final @Nullable Screen parent;
    private final List<Row> rows = new ArrayList<>();

    public ClientConfigScreen(@Nullable Screen parent) {
        super(Component.literal("ExfilCraft Client Settings"));
        this.parent = parent;
        rows.add(toggle("Quest tracker", ExfilCraftConfig.QUEST_HUD_ENABLED));
        rows.add(ints("Tracker opacity", ExfilCraftConfig.QUEST_HUD_OPACITY, 10, 100, 10, "%"));
        rows.add(cycle("Tracker placement", ExfilCraftConfig.QUEST_HUD_PLACEMENT));
        rows.add(cycle("Tracker side", ExfilCraftConfig.QUEST_HUD_SIDE));
        rows.add(doubles("Sandstorm particles", ExfilCraftConfig.SANDSTORM_PARTICLE_DENSITY, 0.0, 10.0, 0.5));
        rows.add(doubles("Sandstorm wind", ExfilCraftConfig.SANDSTORM_WIND_SPEED, 0.0, 5.0, 0.1));
        rows.add(doubles("Sandstorm darkness", ExfilCraftConfig.SANDSTORM_DARKNESS, 0.0, 1.0, 0.1));
        rows.add(toggle("Raid border", ExfilCraftConfig.SHOW_RAID_WORLD_BORDER));
        rows.add(toggle("Lobby border", ExfilCraftConfig.SHOW_LOBBY_WORLD_BORDER));
        rows.add(ints("Border reveal", ExfilCraftConfig.RAID_BORDER_REVEAL_DISTANCE, 0, 256, 8, " blocks"));
        rows.add(toggle("Auto AFK when idle", ExfilCraftConfig.AFK_AUTO_AWAY_ENABLED));
    }

    /** Makes this screen the mod's config screen in the mod list. */
    public static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (mod, modListScreen) -> new ClientConfigScreen(modListScreen));
    }

    /** The server starts from "opted in"; the player's own wish is sent as soon as they join. */
    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        sendAfkPreference();
    }

    private static void sendAfkPreference() {
        if (Minecraft.getInstance().getConnection() == null) return; // not connected: sent on the next login
        ClientPacketDistributor.sendToServer(new AfkClientPrefPayload(ExfilCraftConfig.AFK_AUTO_AWAY_ENABLED.get()));
    }

    @Override
    protected void init() {
        // Two columns of buttons, centred, with Done below them.
        int half = (rows.size() + 1) / 2;
        int left = width / 2 - BUTTON_WIDTH - 4;
        int top = Math.max(32, height / 2 - half * ROW_HEIGHT / 2 - 12);
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int x = i < half ? left : width / 2 + 4;
            int y = top + (i % half) * ROW_HEIGHT;
            addRenderableWidget(Button.builder(row.label(), button -> {
                row.next().run();
                button.setMessage(row.label());
            }).bounds(x, y, BUTTON_WIDTH, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, top + half * ROW_HEIGHT + 8, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        sendAfkPreference();
        minecraft.gui.setScreen(parent);
    }

    /** One button: its current label and what a click does (each click saves the value). */
    private record Row(Supplier<Component> labelText, Runnable next) {
        Component label() {
            return labelText.get();
        }
    }

    private static Row toggle(String name, ModConfigSpec.BooleanValue value) {
        return new Row(() -> Component.literal(name + ": " + (value.get() ? "On" : "Off")),
                () -> {
                    value.set(!value.get());
                    value.save();
                });
    }

    /** Steps up by step and wraps from max back to min. */
    private static Row ints(String name, ModConfigSpec.IntValue value, int min, int max, int step, String unit) {
        return new Row(() -> Component.literal(name + ": " + value.get() + unit), () -> {
            int next = value.get() + step;
            value.set(next > max ? min : next);
            value.save();
        });
    }

    /** Steps up by step and wraps from max back to min; rounded so steps do not drift. */
    private static Row doubles(String name, ModConfigSpec.DoubleValue value, double min, double max, double step) {
        return new Row(() -> Component.literal(name + ": " + String.format(Locale.ROOT, "%.1f", value.get())), () -> {
            double next = Math.round((value.get() + step) / step) * step;
            value.set(next > max + 1.0E-6 ? min : next);
            value.save();
        });
    }

    /** Moves to the next constant, wrapping at the end. */
    private static <E extends Enum<E>> Row cycle(String name, ModConfigSpec.EnumValue<E> value) {
        return new Row(() -> Component.literal(name + ": " + pretty(value.get())), () -> {
            E[] all = value.get().getDeclaringClass().getEnumConstants();
            value.set(all[(value.get().ordinal() + 1) % all.length]);
            value.save();
        });
    }

    private static String pretty(Enum<?> constant) {
        String lower = constant.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
