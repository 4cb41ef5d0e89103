// Stand-in for Minecraft's class Gui: the in-game HUD and the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private @Nullable Screen screen;

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Closes the open screen (calling its removed()) and opens the new one, sized to the window. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            var window = net.minecraft.client.Minecraft.getInstance().getWindow();
            screen.added();
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
