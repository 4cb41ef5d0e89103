/*
 * Renders Mob entities with a humanoid model baked from the vanilla zombie layer and one fixed
 * texture for every entity. getRenderType switches to the translucent entity type whenever the
 * body is visible. In every other case it leaves the choice to HumanoidMobRenderer.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/**
 * The Shadow Walker: a humanoid on the zombie model, drawn see-through so it reads as a shadow.
 */
public class ShadowWalkerRenderer extends HumanoidMobRenderer<Mob, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/shadow_walker.png");

    public ShadowWalkerRenderer(EntityRendererProvider.Context context) {
        // 0.4F is the shadow radius passed to the parent renderer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.4F);
    }

    @Override
    public HumanoidRenderState createRenderState() {
        // A plain HumanoidRenderState, so only the humanoid fields are filled for this mob.
        return new HumanoidRenderState();
    }

    @Override
    protected @Nullable RenderType getRenderType(HumanoidRenderState state, boolean isBodyVisible,
                                                 boolean forceTransparent, boolean appearGlowing) {
        // Visible bodies use the translucent type, so the texture's alpha shows.
        if (isBodyVisible) return RenderTypes.entityTranslucent(getTextureLocation(state));
        // When the body is not visible, the parent's choice applies, and it still receives the
        // forceTransparent and appearGlowing flags.
        return super.getRenderType(state, isBodyVisible, forceTransparent, appearGlowing);
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        // The same texture is returned whatever the state holds.
        return TEXTURE;
    }
}
