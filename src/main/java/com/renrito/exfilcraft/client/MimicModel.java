package com.renrito.exfilcraft.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Mimic: a chest whose lid opens once awake and snaps shut in a bite.
 */
public class MimicModel extends EntityModel<MimicRenderState> {
    /** Widest lid opening, in radians. */
    private static final float OPEN = 0.9F;
    /** Length of a bite, in milliseconds. */
    private static final float BITE_MILLIS = 1600.0F;

    private final ModelPart lid;

    public MimicModel(ModelPart root) {
        super(root);
        this.lid = root.getChild("lid");
    }

    /** A base and a lid hinged on its back edge, on a 64×64 sheet. */
    public static LayerDefinition createBodyLayer() {
        // Blank placeholder: the mimic mesh is art the code does not hold, so the parts carry no boxes.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("base", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
        root.addOrReplaceChild("lid", CubeListBuilder.create(), PartPose.offset(0.0F, 14.0F, 7.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(MimicRenderState state) {
        super.setupAnim(state);
        if (!state.awake) return; // asleep it is an ordinary closed chest
        float open = OPEN * (0.85F + 0.15F * Mth.sin(state.ageInTicks * 0.2F));
        if (state.biteMillis >= 0.0F) {
            // Opens wide, then snaps shut over the bite.
            float t = Mth.clamp(state.biteMillis / BITE_MILLIS, 0.0F, 1.0F);
            open = OPEN * 1.4F * Mth.sin(t * Mth.PI);
        }
        lid.xRot = -open;
    }
}
