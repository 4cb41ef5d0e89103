/*
 * Draws the vessel entity with the vanilla wither skeleton model, choosing its body texture from a
 * possessed flag. extractRenderState first copies that flag from the entity into a
 * VesselRenderState. getTextureLocation and the added eyes layer then read only that state, never
 * the entity itself.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.VesselEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.skeleton.SkeletonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AbstractSkeletonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class VesselRenderer extends AbstractSkeletonRenderer<VesselEntity, VesselRenderState> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/vessel.png");
    private static final Identifier POSSESSED_TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/vessel_possessed.png");
    // Glowing eye overlay, drawn only while the vessel is possessed.
    private static final RenderType EYES = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/vessel_eyes.png"));

    public VesselRenderer(EntityRendererProvider.Context context) {
        // Uses the vanilla wither skeleton body and armor model layers rather than model layers of
        // its own.
        super(context, ModelLayers.WITHER_SKELETON, ModelLayers.WITHER_SKELETON_ARMOR);
        // Glowing-eye overlay (only emitted while possessed).
        this.addLayer(new EyesLayer<VesselRenderState, SkeletonModel<VesselRenderState>>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                    int lightCoords, VesselRenderState renderState, float yRot, float xRot) {
                // The parent layer does the actual drawing, so skipping the super call emits
                // nothing for an unpossessed vessel.
                if (renderState.isPossessed) {
                    super.submit(poseStack, submitNodeCollector, lightCoords, renderState, yRot, xRot);
                }
            }

            // Supplies the render type that the parent eyes layer draws with.
            public RenderType renderType() {
                return EYES;
            }
        });
    }

    @Override
    public Identifier getTextureLocation(VesselRenderState state) {
        return state.isPossessed ? POSSESSED_TEXTURE : TEXTURE;
    }

    @Override
    public VesselRenderState createRenderState() {
        return new VesselRenderState();
    }

    @Override
    public void extractRenderState(VesselEntity vessel, VesselRenderState state, float partialTick) {
        // The super call fills the inherited skeleton fields first. The possessed flag is copied
        // afterwards so that later rendering reads only the state.
        super.extractRenderState(vessel, state, partialTick);
        state.isPossessed = vessel.isPossessed();
    }
}
