/*
 * Builds the creender's part tree and animates it from a creeper render state. createBodyLayer
 * lays out a head, a body and four legs, and the constructor looks five of those parts up by the
 * same names, so the names in both places must match. setupAnim turns the head with the view
 * angles and swings the legs from the walk cycle; the body is never moved.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The Creender: a head and body on four legs, walking like a creeper.
 */
public class CreenderModel extends EntityModel<CreeperRenderState> {
    /**
     * CreenderRenderer bakes this layer to get the root part handed to the constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "creender"), "main");

    private final ModelPart head;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;

    /**
     * Caches only the parts setupAnim moves; the body stays reachable through the root.
     */
    public CreenderModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.rightHindLeg = root.getChild("right_hind_leg");
        this.leftHindLeg = root.getChild("left_hind_leg");
        this.rightFrontLeg = root.getChild("right_front_leg");
        this.leftFrontLeg = root.getChild("left_front_leg");
    }

    /** Head, body and four legs, on a 64×32 sheet. */
    public static LayerDefinition createBodyLayer() {
        // Blank placeholder: the creender mesh is art the code does not hold, so the parts carry no boxes.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0F, 6.0F, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 6.0F, 0.0F));
        // Legs hang 18 units down (model Y points down), 2 to either side and 4 to the front or
        // back, below the head and body pivots at 6.
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create(), PartPose.offset(-2.0F, 18.0F, 4.0F));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create(), PartPose.offset(2.0F, 18.0F, 4.0F));
        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create(), PartPose.offset(-2.0F, 18.0F, -4.0F));
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create(), PartPose.offset(2.0F, 18.0F, -4.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(CreeperRenderState state) {
        super.setupAnim(state);
        // The render state holds degrees, while model parts take radians.
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // A cosine of the walk position with an amplitude of 1.4 radians, scaled by walk speed: at
        // speed 0 the legs hang straight, and at position 0 with speed 0.5 the swing is cos(0) ×
        // 1.4 × 0.5 = 0.7 rad.
        float swing = Mth.cos(state.walkAnimationPos * 0.6662F) * 1.4F * state.walkAnimationSpeed;
        // The diagonal pairs move together, right hind with left front and left hind with right
        // front, in opposite phase, as in a four-legged trot.
        rightHindLeg.xRot = swing;
        leftHindLeg.xRot = -swing;
        rightFrontLeg.xRot = -swing;
        leftFrontLeg.xRot = swing;
    }
}
