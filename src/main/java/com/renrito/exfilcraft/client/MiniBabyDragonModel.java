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
 * A small baby dragon with a body, four legs, a horned head, two wings and a
 * two-segment tail, animated with a constant flutter.
 */
public class MiniBabyDragonModel extends EntityModel<LivingEntityRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "mini_baby_dragon"), "main");

    // Wing-beat speed and amplitude.
    private static final float FLAP_SPEED = 0.55f;
    private static final float FLAP_AMPLITUDE = 0.45f;
    // How many ticks the tail trails the wing-beat.
    private static final float TAIL_LAG = 3.0f;
    // Texture row and columns of the leg boxes.
    private static final int LEG_V = 34;
    private static final int FRONT_THIGH_U = 0, FRONT_FOOT_U = 9;
    private static final int HIND_THIGH_U = 20, HIND_FOOT_U = 30;
    // Amplitude of the leg swing.
    private static final float LEG_DANGLE = 0.12f;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart tail;
    private final ModelPart tailTip;
    /**
     * Array order sets each leg's swing phase in setupAnim.
     */
    private final ModelPart[] legs; // FR, FL, BR, BL

    public MiniBabyDragonModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.rightWing = root.getChild("right_wing");
        this.leftWing = root.getChild("left_wing");
        this.tail = root.getChild("tail");
        this.tailTip = tail.getChild("tail_tip");
        // Legs are children of the body, so they follow its bob without being moved themselves.
        this.legs = new ModelPart[] {
                body.getChild("right_front_leg"), body.getChild("left_front_leg"),
                body.getChild("right_hind_leg"), body.getChild("left_hind_leg") };
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Torso plus a small hump on the back.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3f, -2f, -4.5f, 6f, 4f, 9f)
                        // dorsal hump
                        .texOffs(0, 13).addBox(-2f, -3f, -3.2f, 4f, 1.4f, 5.5f),
                PartPose.offset(0f, 19.5f, 0f));

        // Legs: a thigh with a slightly wider and deeper foot below it.
        addLeg(body, "right_front_leg", -1.8f, -2.6f, FRONT_THIGH_U, FRONT_FOOT_U, 1.8f, 2.2f);
        addLeg(body, "left_front_leg", 1.8f, -2.6f, FRONT_THIGH_U, FRONT_FOOT_U, 1.8f, 2.2f);
        addLeg(body, "right_hind_leg", -2.0f, 2.4f, HIND_THIGH_U, HIND_FOOT_U, 2.0f, 2.6f);
        addLeg(body, "left_hind_leg", 2.0f, 2.4f, HIND_THIGH_U, HIND_FOOT_U, 2.0f, 2.6f);

        // Head: skull, snout, two horns and two eyes.
        root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(22, 0).addBox(-3.2f, -3f, -4f, 6.4f, 5f, 5f)
                        .texOffs(22, 10).addBox(-2.1f, 0.3f, -5.6f, 4.2f, 1.8f, 2.0f)
                        // horns
                        .texOffs(45, 0).addBox(-2.8f, -5f, -2.2f, 1.2f, 2.6f, 1.2f)
                        .texOffs(50, 0).addBox(1.6f, -5f, -2.2f, 1.2f, 2.6f, 1.2f)
                        // eyes
                        .texOffs(45, 5).addBox(-2.3f, -1.1f, -4.25f, 1.2f, 1.0f, 0.6f)
                        .texOffs(49, 5).addBox(1.1f, -1.1f, -4.25f, 1.2f, 1.0f, 0.6f),
                PartPose.offset(0f, 17.4f, -4.4f));

        // Wings: a thin spar with the membrane just below it.
        root.addOrReplaceChild("right_wing",
                CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-6f, -0.25f, -2f, 6f, 0.5f, 5f)
                        .texOffs(0, 26).addBox(-5.4f, 0.1f, -1f, 4.8f, 0.4f, 3.6f),
                PartPose.offsetAndRotation(-2.8f, 18.5f, -0.8f, 0.05f, 0.18f, -0.35f));
        root.addOrReplaceChild("left_wing",
                CubeListBuilder.create()
                        .texOffs(0, 20).addBox(0f, -0.25f, -2f, 6f, 0.5f, 5f)
                        .texOffs(0, 26).addBox(0.6f, 0.1f, -1f, 4.8f, 0.4f, 3.6f),
                PartPose.offsetAndRotation(2.8f, 18.5f, -0.8f, 0.05f, -0.18f, 0.35f));

        // Tail: a root section with a thinner tip hinged at its end.
        PartDefinition tail = root.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(24, 18).addBox(-1f, -1f, 0f, 2f, 2f, 7f),
                PartPose.offsetAndRotation(0f, 19.4f, 4f, 0.18f, 0f, 0f));
        // The tip hinges at z 6.5, near the end of the 7-long tail box. It inherits the tail's
        // swing and adds its own.
        tail.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(38, 18).addBox(-0.7f, -0.7f, 0f, 1.4f, 1.4f, 4f),
                PartPose.offsetAndRotation(0f, 0f, 6.5f, 0.22f, 0f, 0f));

        // Every texOffs above must fit inside this 64×64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    private static void addLeg(PartDefinition body, String name,
            float x, float z, int thighU, int footU, float thighW, float thighH) {
        // The foot is 0.4 wider and 0.6 deeper than the thigh. A 1.8 thigh gets a 2.2 × 2.4 foot.
        float footW = thighW + 0.4f;
        float footD = thighW + 0.6f;
        // Hung at y 2, the underside of the torso. The foot sits directly below the thigh, with
        // its back face flush with the thigh's. The extra depth sticks forward toward −z.
        body.addOrReplaceChild(name,
                CubeListBuilder.create()
                        .texOffs(thighU, LEG_V).addBox(-thighW / 2f, 0f, -thighW / 2f, thighW, thighH, thighW)
                        .texOffs(footU, LEG_V).addBox(-footW / 2f, thighH, -footD + thighW / 2f, footW, 1f, footD),
                PartPose.offset(x, 2f, z));
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        // super resets every part to its rest pose, so the += and -= below offset that pose
        // instead of building up across frames.
        super.setupAnim(state);
        // 0.55 rad per tick gives one wing beat about every 11.4 ticks.
        float flap = state.ageInTicks * FLAP_SPEED;
        float wingLift = Mth.cos(flap) * FLAP_AMPLITUDE;
        // Opposite signs beat the mirrored wings together.
        rightWing.zRot -= wingLift; // the left wing is mirrored
        leftWing.zRot += wingLift;
        rightWing.yRot += Mth.sin(flap) * 0.08f;
        leftWing.yRot -= Mth.sin(flap) * 0.08f;
        // Hover bob: small vertical sinusoid over the same phase.
        float bob = Mth.cos(flap) * 0.35f;
        body.y += bob;
        head.y += bob;
        tail.y += bob;
        // The tail trails the beat, and the tip trails the tail.
        float tailFlap = (state.ageInTicks - TAIL_LAG) * FLAP_SPEED;
        tail.yRot += Mth.sin(tailFlap * 0.5f) * 0.22f;
        tail.xRot += Mth.cos(tailFlap * 0.5f) * 0.08f;
        // The tip lags a further 1.5 rad behind the tail.
        tailTip.yRot += Mth.sin((tailFlap - 3.0f) * 0.5f) * 0.30f;
        // Legs swing with phases stepped front to back.
        for (int i = 0; i < legs.length; i++) {
            // Each leg is 0.7 rad behind the one before it in the FR, FL, BR, BL order.
            legs[i].xRot += Mth.sin(flap * 0.5f - i * 0.7f) * LEG_DANGLE;
        }
        // Turn the head toward where the mob looks, within limits.
        head.yRot += Mth.clamp(state.yRot, -50f, 50f) * Mth.DEG_TO_RAD;
        head.xRot += Mth.clamp(state.xRot, -35f, 35f) * Mth.DEG_TO_RAD;
    }
}
