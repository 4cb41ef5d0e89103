package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The model of a catalog fish: whatever body its layer holds, with the tail beating as it swims.
 * The tail is the root's "tail" part, or the back half ("body_back") of a salmon-style body.
 */
public class FishModel<T extends LivingEntityRenderState> extends EntityModel<T> {
    private final @Nullable ModelPart tail;

    public FishModel(ModelPart root) {
        super(root);
        this.tail = root.hasChild("tail") ? root.getChild("tail")
                : root.hasChild("body_back") ? root.getChild("body_back") : null;
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        if (tail == null) return;
        // Out of water the tail beats faster and wider, as a stranded fish thrashes.
        float rate = state.isInWater ? 1.0F : 1.5F;
        tail.yRot = -rate * 0.45F * Mth.sin(0.6F * state.ageInTicks);
    }

    /** A fish layer on a 32×32 sheet with the body and tail parts this model animates. */
    static LayerDefinition placeholderBody() {
        // Blank placeholder: the fish meshes are art the code does not hold, so the parts carry no boxes.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 22.0F, 0.0F));
        root.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offset(0.0F, 22.0F, 4.0F));
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** A ray layer on a 64×32 sheet with the body, tail and the two wings {@link RayFishModel} looks up. */
    static LayerDefinition placeholderRay() {
        // Blank placeholder: the ray meshes are art the code does not hold, so the parts carry no boxes.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 23.0F, 0.0F));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create(), PartPose.offset(3.0F, 23.0F, 0.0F));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create(), PartPose.offset(-3.0F, 23.0F, 0.0F));
        root.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offset(0.0F, 23.0F, 4.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}
