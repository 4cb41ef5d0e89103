// Stand-in for Minecraft's class TntMinecartRenderer: holds the white-flash TNT block submit helper.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;

public final class TntMinecartRenderer {
    private TntMinecartRenderer() {
    }

    /**
     * Submits nothing in this stub, whereas Minecraft's version submits the TNT block model.
     */
    public static void submitWhiteSolidBlock(BlockModelRenderState block, PoseStack poseStack,
                                             SubmitNodeCollector collector, int lightCoords, boolean white,
                                             int outlineColor) {
    }
}
