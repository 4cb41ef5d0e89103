/*
 * Renders the mimic with MimicModel baked from MIMIC_LAYER and one fixed texture. Each frame,
 * extractRenderState copies the entity's awake flag and bite progress into the MimicRenderState
 * that createRenderState supplies, and getShadowRadius reads the awake flag from that state.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MimicEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Renders the mimic. While dormant it casts no shadow; the shadow returns
 * once it wakes.
 */
public class MimicRenderer extends MobRenderer<MimicEntity, MimicRenderState, MimicModel> {
    public static final ModelLayerLocation MIMIC_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "mimic"), "main");
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/mimic.png");

    public MimicRenderer(EntityRendererProvider.Context ctx) {
        // The 0.5 shadow radius only shows while awake; getShadowRadius returns zero otherwise.
        super(ctx, new MimicModel(ctx.bakeLayer(MIMIC_LAYER)), 0.5f);
    }

    @Override
    public MimicRenderState createRenderState() {
        return new MimicRenderState();
    }

    @Override
    public void extractRenderState(MimicEntity entity, MimicRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.awake = entity.isAwake();
        int bite = entity.getBiteTicks();
        // Turns the remaining bite ticks into elapsed milliseconds, counted from a 32-tick bite at
        // 50 ms per tick: bite 16 with partialTicks 0.5 gives (32 - 15.5) * 50 = 825 ms. A bite of
        // zero or less gives the -1 "not biting" marker, and counts above 32 clamp to 0.
        state.biteMillis = bite <= 0 ? -1f : Math.max(0f,
                (32.0f - (bite - partialTicks)) * (1000f / 20f));
    }

    @Override
    protected float getShadowRadius(MimicRenderState state) {
        // Absent while dormant so the thing is undetectable at rest.
        return state.awake ? super.getShadowRadius(state) : 0f;
    }

    @Override
    public Identifier getTextureLocation(MimicRenderState state) {
        return TEXTURE;
    }
}
