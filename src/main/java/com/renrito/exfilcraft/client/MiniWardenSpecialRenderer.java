/*
 * Supplies the warden as a special item renderer. Unbaked is the settings-free form reached
 * through its codec. bake builds a WardenModel from the warden entity layer and passes it to
 * FittedModelSpecialRenderer, along with a render state aged zero and the vanilla warden texture.
 */
package com.renrito.exfilcraft.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.warden.WardenModel;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

/**
 * Draws the mini warden as an item model: its model in a fixed pose, fitted to one block.
 */
public class MiniWardenSpecialRenderer extends FittedModelSpecialRenderer<WardenRenderState> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "mini_warden");
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/warden/warden.png");

    public MiniWardenSpecialRenderer(WardenModel model) {
        super(model, itemState(), TEXTURE);
    }

    /**
     * Built once per renderer and handed to the parent; fields not set here keep the
     * WardenRenderState defaults.
     */
    private static WardenRenderState itemState() {
        WardenRenderState state = new WardenRenderState();
        // Age is set to zero, so animation that reads the age starts from its first frame.
        state.ageInTicks = 0.0F;
        return state;
    }

    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
        /** A unit codec, since this renderer has no settings to read. */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public MiniWardenSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each call bakes the layer from the context's entity model set and wraps it in a new
            // model, so every bake yields a renderer of its own.
            return new MiniWardenSpecialRenderer(new WardenModel(context.entityModelSet().bakeLayer(ModelLayers.WARDEN)));
        }
    }
}
