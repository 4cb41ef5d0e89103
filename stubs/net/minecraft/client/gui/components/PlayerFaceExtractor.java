// Stand-in for Minecraft's class PlayerFaceExtractor: draws a player's face (nothing is drawn in the stand-in).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ResolvableProfile;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, ResolvableProfile profile, int x, int y, int size) {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, Identifier skin, int x, int y, int size,
                                          boolean hat, boolean upsideDown, int color) {
    }
}
