package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.OrblingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * {@link MobRenderer} for {@link OrblingEntity}: a bobbing, full-bright core with a shimmering
 * tint.
 *
 * <p>Two model layers: the core and the shell (a translucent overlay drawn one order later,
 * see {@link OrblingShellLayer}).
 */
public class OrblingRenderer extends MobRenderer<OrblingEntity, OrblingRenderState, OrblingModel> {

    public static final ModelLayerLocation ORBLING_CORE_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "orbling"), "main");
    public static final ModelLayerLocation ORBLING_SHELL_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "orbling"), "shell");

    private static final Identifier CORE_TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/orbling_core.png");
    static final Identifier SHELL_TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/orbling_shell.png");

    private static final float SCALE = 0.4455F;
    /** Speed of the tint shimmer, multiplied by {@code ageInTicks}. */
    private static final float SHIMMER_SPEED = 0.06f;

    public OrblingRenderer(EntityRendererProvider.Context ctx) {
        // The 0.2f is the shadow radius.
        super(ctx, new OrblingModel(ctx.bakeLayer(ORBLING_CORE_LAYER)), 0.2f);
        // Layers run after the core model, so the shell covers it.
        this.addLayer(new OrblingShellLayer(this, ctx.getModelSet()));
    }

    @Override
    protected void scale(OrblingRenderState state, PoseStack poseStack) {
        // 0.15F just controls the bobbing frequency of the float; amplitude is SHIMMER_SPEED.
        float bobOffset = (float) Math.sin(state.ageInTicks * 0.15F) * SHIMMER_SPEED;
        poseStack.translate(0.0f, bobOffset, 0.0f);
        // The translate comes before the scale, so the bob stays 0.06 blocks whatever SCALE is.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public OrblingRenderState createRenderState() {
        return new OrblingRenderState();
    }

    @Override
    public Identifier getTextureLocation(OrblingRenderState state) {
        return CORE_TEXTURE;
    }

    /**
     * Tint shimmer: red swings over its full range, green stays full, and blue adds a faint
     * phase-shifted touch (up to a fifth of full strength).
     */
    @Override
    protected int getModelTint(OrblingRenderState state) {
        float pulseRate = state.ageInTicks * SHIMMER_SPEED;
        // Red spans 0 to 255. At ageInTicks 0, sin is 0, so red is 127.
        int red = (int) ((Math.sin(pulseRate) + 1.0) * 0.5 * 255.0);
        // blue is phase-shifted by 4π/3
        int blue = (int) ((Math.sin(pulseRate + 4.1887902047863905) + 1.0) * 0.10 * 255.0);
        // Alpha and green are fixed at 255, so only red and blue shimmer.
        return ARGB.color(255, red, 255, blue);
    }

    /**
     * Solid when the body is visible, translucent when forced transparent, and an outline only
     * when glowing; otherwise nothing is drawn.
     */
    @Override
    protected RenderType getRenderType(OrblingRenderState state, boolean isBodyVisible,
            boolean forceTransparent, boolean appearGlowing) {
        Identifier texture = this.getTextureLocation(state);
        if (isBodyVisible) {
            return RenderTypes.entitySolid(texture);
        }
        if (forceTransparent) {
            return RenderTypes.entityTranslucent(texture);
        }
        // A null return means the core is not drawn at all when it is invisible and not glowing.
        return appearGlowing ? RenderTypes.outline(texture) : null;
    }

    /** Always rendered at full block light. */
    @Override
    protected int getBlockLightLevel(OrblingEntity entity,
            BlockPos pos) {
        // 15 is the maximum block light, so the core never darkens in shade.
        return 15;
    }
}
