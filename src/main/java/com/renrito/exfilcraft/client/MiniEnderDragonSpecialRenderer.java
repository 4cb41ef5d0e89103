/*
 * Supplies the ender dragon as a special item renderer. Unbaked is the settings-free form reached
 * through its codec. bake builds an EnderDragonModel from the ender dragon entity layer and passes
 * it to FittedModelSpecialRenderer, along with a state whose wing beat is fixed and the vanilla
 * dragon texture.
 */
package com.renrito.exfilcraft.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

/**
 * Draws the mini ender dragon as an item model: its model in a fixed pose, fitted to one block.
 */
public class MiniEnderDragonSpecialRenderer extends FittedModelSpecialRenderer<EnderDragonRenderState> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "mini_ender_dragon");
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon.png");

    public MiniEnderDragonSpecialRenderer(EnderDragonModel model) {
        super(model, itemState(), TEXTURE);
    }

    /**
     * Built once per renderer and handed to the parent; every field except flapTime keeps the
     * EnderDragonRenderState default.
     */
    private static EnderDragonRenderState itemState() {
        EnderDragonRenderState state = new EnderDragonRenderState();
        // Wings caught mid-beat.
        state.flapTime = 0.25F;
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
        public MiniEnderDragonSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each call bakes the layer from the context's entity model set and wraps it in a new
            // model, so every bake yields a renderer of its own.
            return new MiniEnderDragonSpecialRenderer(new EnderDragonModel(context.entityModelSet().bakeLayer(ModelLayers.ENDER_DRAGON)));
        }
    }
}
