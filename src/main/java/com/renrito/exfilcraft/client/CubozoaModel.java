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
 * The Cubozoa: a bell with four tentacles, pulsing as it drifts.
 */
public class CubozoaModel<S extends LivingEntityRenderState> extends EntityModel<S> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "cubozoa"), "main");

    private static final String[] TENTACLES = {"tentacle_0", "tentacle_1", "tentacle_2", "tentacle_3"};

    private final ModelPart bell;
    private final ModelPart[] tentacles = new ModelPart[TENTACLES.length];

    public CubozoaModel(ModelPart root) {
        super(root);
        this.bell = root.getChild("bell");
        for (int i = 0; i < TENTACLES.length; i++) tentacles[i] = root.getChild(TENTACLES[i]);
    }

    /** The bell and four corner tentacles, on a 64×32 sheet. */
    public static LayerDefinition createBodyLayer() {
        // Blank placeholder: the cubozoa mesh is art the code does not hold, so the parts carry no boxes.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("bell", CubeListBuilder.create(), PartPose.offset(0.0F, 14.0F, 0.0F));
        for (String tentacle : TENTACLES) {
            root.addOrReplaceChild(tentacle, CubeListBuilder.create(), PartPose.offset(0.0F, 14.0F, 0.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(S state) {
        super.setupAnim(state);
        float pulse = Mth.sin(state.ageInTicks * 0.15F);
        // The bell squeezes in and out; the tentacles swing after it.
        bell.xScale = 1.0F + pulse * 0.06F;
        bell.zScale = 1.0F + pulse * 0.06F;
        bell.yScale = 1.0F - pulse * 0.04F;
        for (int i = 0; i < tentacles.length; i++) {
            float swing = Mth.sin(state.ageInTicks * 0.15F + i * 0.8F) * 0.2F;
            tentacles[i].xRot = (i < 2 ? -1.0F : 1.0F) * (0.15F + swing);
        }
    }
}
