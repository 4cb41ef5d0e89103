// Stand-in for Minecraft's class DefaultTooltipPositioner: puts a tooltip just right of and above the mouse.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {
    }

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY,
                                     int tooltipWidth, int tooltipHeight) {
        int x = Math.min(mouseX + 12, screenWidth - tooltipWidth - 4);
        int y = Math.max(mouseY - 12, 4);
        return new Vector2i(x, y);
    }
}
