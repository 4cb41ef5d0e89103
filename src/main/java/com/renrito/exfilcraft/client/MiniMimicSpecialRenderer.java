package com.renrito.exfilcraft.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

/**
 * Draws the mini mimic as an item model: its model in a fixed pose, fitted to one block.
 */
public class MiniMimicSpecialRenderer extends FittedModelSpecialRenderer<MimicRenderState> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "mini_mimic");
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/mimic.png");

    public MiniMimicSpecialRenderer(MimicModel model) {
        super(model, itemState(), TEXTURE);
    }

    private static MimicRenderState itemState() {
        MimicRenderState state = new MimicRenderState();
        // Awake with the lid resting open, not biting.
        state.awake = true;
        state.biteMillis = -1.0F;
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
        public MiniMimicSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new MiniMimicSpecialRenderer(new MimicModel(context.entityModelSet().bakeLayer(MimicRenderer.MIMIC_LAYER)));
        }
    }
}
