// Stand-in for Minecraft's class AdvancementWidget: one advancement icon in the advancements tree.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class AdvancementWidget {
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y) {
    }
}
