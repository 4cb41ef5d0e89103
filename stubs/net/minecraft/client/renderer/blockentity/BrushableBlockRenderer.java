// Stand-in for Minecraft's class BrushableBlockRenderer: draws the item half-buried in suspicious sand or gravel.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;

public class BrushableBlockRenderer implements BlockEntityRenderer<BrushableBlockEntity, BlockEntityRenderState> {
    public BrushableBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    /**
     * Empty body: this stub submits nothing, while Minecraft's renderer submits the item buried in
     * the block.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
    }
}
