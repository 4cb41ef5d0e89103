package com.renrito.exfilcraft.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * The Orbling's core and its shell, each one slowly turning part.
 */
public class OrblingModel extends EntityModel<OrblingRenderState> {
    private final ModelPart orb;

    public OrblingModel(ModelPart root) {
        super(root);
        this.orb = root.getChild("orb");
    }

    /** The core, on a 32×32 sheet. */
    public static LayerDefinition createCoreLayer() {
        return orb();
    }

    /** The shell, on the same sheet layout. */
    public static LayerDefinition createShellLayer() {
        return orb();
    }

    private static LayerDefinition orb() {
        // Blank placeholder: the orbling meshes are art the code does not hold, so the part carries no boxes.
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("orb", CubeListBuilder.create(), PartPose.offset(0.0F, 20.0F, 0.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(OrblingRenderState state) {
        super.setupAnim(state);
        orb.yRot = state.ageInTicks * 0.05F;
        orb.xRot = state.ageInTicks * 0.02F;
    }
}
