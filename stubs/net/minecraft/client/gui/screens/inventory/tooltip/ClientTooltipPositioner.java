// Stand-in for Minecraft's interface ClientTooltipPositioner: places a tooltip on the screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);

    static Vector2ic at(int x, int y) {
        return new Vector2i(x, y);
    }
}
