// Stand-in for Minecraft's class Hud: the in-game overlay's state (hidden flag, waypoint styles).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.resources.WaypointStyleManager;

public class Hud {
    private boolean hidden;
    private final WaypointStyleManager waypointStyles = new WaypointStyleManager();
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public WaypointStyleManager getWaypointStyles() {
        return waypointStyles;
    }
}
