/*
 * Supplies the elder guardian as a special item renderer. Unbaked is the settings-free form
 * reached through its codec. bake builds a GuardianModel from the elder guardian entity layer and
 * passes it to FittedModelSpecialRenderer, along with a render state aged zero and the vanilla
 * elder guardian texture.
 */
package com.renrito.exfilcraft.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.guardian.GuardianModel;
import net.minecraft.client.renderer.entity.state.GuardianRenderState;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

/**
 * Draws the mini elder guardian as an item model: its model in a fixed pose, fitted to one block.
 */
public class MiniElderGuardianSpecialRenderer extends FittedModelSpecialRenderer<GuardianRenderState> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "mini_elder_guardian");
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/guardian/guardian_elder.png");

    public MiniElderGuardianSpecialRenderer(GuardianModel model) {
        super(model, itemState(), TEXTURE);
    }

    /**
     * Built once per renderer and handed to the parent; fields not set here keep the
     * GuardianRenderState defaults.
     */
    private static GuardianRenderState itemState() {
        GuardianRenderState state = new GuardianRenderState();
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
        public MiniElderGuardianSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each call bakes the layer from the context's entity model set and wraps it in a new
            // model, so every bake yields a renderer of its own.
            return new MiniElderGuardianSpecialRenderer(new GuardianModel(context.entityModelSet().bakeLayer(ModelLayers.ELDER_GUARDIAN)));
        }
    }
}
