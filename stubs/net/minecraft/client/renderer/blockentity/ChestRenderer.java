// Stand-in for Minecraft's class ChestRenderer: the chest renderer, with an overridable sprite.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jspecify.annotations.Nullable;

public class ChestRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, ChestRenderState> {
    public ChestRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public ChestRenderState createRenderState() {
        return new ChestRenderState();
    }

    /**
     * Empty body: nothing is submitted here, while Minecraft's ChestRenderer submits the chest
     * model with its lid.
     */
    @Override
    public void submit(ChestRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
    }

    protected @Nullable SpriteId getCustomSprite(T blockEntity, ChestRenderState state) {
        return null;
    }
}
