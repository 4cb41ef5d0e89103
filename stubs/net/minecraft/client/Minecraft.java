// Stand-in for Minecraft's class Minecraft: the client singleton holding the player, level, options and screen (values a host sets).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    private @Nullable ClientPacketListener connection;
    private @Nullable Entity cameraEntity;
    private @Nullable ResourceManager resourceManager;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Window window = new Window(854, 480);
    private boolean paused;
    private boolean demo;

    public Minecraft() {
    }

    /** The client; one is made on first use unless a host has set its own. */
    public static Minecraft getInstance() {
        // Unlike Minecraft, whose constructor registers the instance at startup, this stub makes a
        // bare client on first use.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static void setInstance(@Nullable Minecraft minecraft) {
        instance = minecraft;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public @Nullable Entity getCameraEntity() {
        // Falls back to the player when no camera entity is set, whereas Minecraft returns the
        // stored field as it is.
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    public @Nullable ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(@Nullable ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isDemo() {
        // Always false here, since nothing sets the flag.
        return demo;
    }

    public @Nullable Screen screen() {
        return gui.screen();
    }

    public void setScreen(@Nullable Screen screen) {
        gui.setScreen(screen);
    }

    /** Opens a screen sized to the window. */
    public void setScreenAndShow(@Nullable Screen screen) {
        gui.setScreen(screen);
    }
}
