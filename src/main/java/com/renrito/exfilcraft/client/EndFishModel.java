package com.renrito.exfilcraft.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The End fish: a body with a tail that beats as it swims.
 */
public class EndFishModel<S extends LivingEntityRenderState> extends EntityModel<S> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "end_fish"), "main");

    private final ModelPart tail;

    public EndFishModel(ModelPart root) {
        super(root);
        this.tail = root.getChild("tail");
    }

    /** Body and tail, on a 32×32 sheet. */
    public static LayerDefinition createBodyLayer() {
        // Blank placeholder: the End fish mesh is art the code does not hold, so the parts carry no boxes.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offset(0.0F, 22.0F, 4.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(S state) {
        super.setupAnim(state);
        // Out of water the tail beats faster and wider.
        float rate = state.isInWater ? 0.6F : 1.5F;
        float sweep = state.isInWater ? 0.45F : 0.9F;
        tail.yRot = -sweep * Mth.sin(rate * state.ageInTicks);
    }
}
