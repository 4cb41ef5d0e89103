package com.renrito.exfilcraft.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;

/**
 * The faction cape worn on players: a humanoid model whose only box is a cape hung from the body,
 * so it follows the body pose.
 */
public class FactionCapeModel extends HumanoidModel<AvatarRenderState> {
    public static final ModelLayerLocation FACTION_CAPE_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "faction_cape"), "main");

    private final ModelPart cape;

    public FactionCapeModel(ModelPart root) {
        super(root);
        this.cape = body.getChild("cape");
    }

    /** The humanoid parts, empty apart from the cape on the body, on a 64×64 sheet. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        // Hangs from the shoulders behind the back, tilted slightly away from it.
        body.addOrReplaceChild("cape",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, 0.0F, -1.0F, 10.0F, 16.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, 0.1F, (float) Math.PI, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9F, 12.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        // Crouching bends the body forward, so the cape swings out further behind.
        cape.xRot = state.isCrouching ? 0.5F : 0.1F + state.walkAnimationSpeed * 0.4F;
    }
}
