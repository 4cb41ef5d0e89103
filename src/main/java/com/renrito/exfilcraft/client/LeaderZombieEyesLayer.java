/*
 * Draws a glowing eyes pass over a model only when its render state marks it as a leader zombie,
 * using a baby or adult eye texture according to the state's isBaby flag. Both eyes render types
 * are built once in the constructor, and submit picks between them on each call.
 */
package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * An eyes layer drawn only for leader zombies, with separate adult and baby eye textures.
 */
public class LeaderZombieEyesLayer<S extends LivingEntityRenderState, M extends EntityModel<S>> extends EyesLayer<S, M> {
    /**
     * Built once from the textures passed in, so no render type is created while drawing.
     */
    private final RenderType adult;
    private final RenderType baby;

    public LeaderZombieEyesLayer(RenderLayerParent<S, M> renderer, Identifier adultTexture, Identifier babyTexture) {
        super(renderer);
        this.adult = RenderTypes.eyes(adultTexture);
        this.baby = RenderTypes.eyes(babyTexture);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, S renderState, float yRot, float xRot) {
        // Any render state that doesn't implement LeaderZombieRenderState, or whose leader flag is
        // false, gets nothing drawn from this layer.
        if (renderState instanceof LeaderZombieRenderState leader && leader.exfilcraft$isLeaderZombie()) {
            nodeCollector.order(1).submitModel(
                    this.getParentModel(),
                    renderState,
                    poseStack,
                    renderState.isBaby ? this.baby : this.adult,
                    packedLight,
                    OverlayTexture.NO_OVERLAY,
                    renderState.outlineColor,
                    null);
        }
    }

    @Override
    public RenderType renderType() {
        // Only the adult type is reported here; the baby type is used only inside submit.
        return this.adult;
    }
}
