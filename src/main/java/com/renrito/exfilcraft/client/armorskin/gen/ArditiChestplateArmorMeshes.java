/*
 * Builds the chestplate model. create picks a mesh by slot, and every branch starts from empty(),
 * six bare zero-posed parts. Only chest() adds geometry: it re-adds body to hang a chestplate part
 * with seven boxes and 32 rotated children, then re-adds both arms with one plate part each. The
 * head, legs and feet branches return the bare layout, and each call builds a fresh
 * MeshDefinition.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Chestplate armor mesh ops.
 */
public final class ArditiChestplateArmorMeshes {

    /**
     * The texOffs values in chest() reach x 113, beyond a 64-pixel texture, and are read against
     * this 128 by 128 size.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    private ArditiChestplateArmorMeshes() {}

    /**
     * Only CHEST is listed, though create still answers every slot.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
        EquipmentSlot.CHEST,
    };

    /** Build the MeshDefinition for the given slot, or an empty mesh if this skin lacks it. */
    public static MeshDefinition create(EquipmentSlot slot) {
        // A null slot makes the switch throw NullPointerException, and slots other than the four
        // armor slots reach default and get the bare layout.
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            default -> empty();
        };
    }

    // ── empty stub -- zero-pose placeholder for unused slots ─────────────
    private static MeshDefinition empty() {
        // Every returned mesh keeps these six names, because each builder starts here and chest()
        // only replaces parts under the same names.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);
        return mesh;
    }

    // ── head op ─────────────
    private static MeshDefinition head() {
        // Same bare six-part layout as empty(); this skin draws nothing for the head, and legs()
        // and feet() below do the same.
        MeshDefinition mesh = empty();
        mesh.getRoot();
        return mesh;
    }

    // ── chest op ─────────────
    private static MeshDefinition chest() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        // Re-adding body swaps in an identical empty, zero-posed part and returns its handle. That
        // handle is needed to attach the chestplate as a child, so the chestplate moves with the
        // body.
        PartDefinition spine = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        // Offset y 14 shifts every box. The main 10 by 14.02 by 5.5 box at y -15.01 lands at -1.01
        // to 13.01 in body space, with x -5 to 5 and z -2.5 to 3.0. Each later box starts at z
        // -3.0 or less, on the -z side of that box's front face.
        PartDefinition chestplate = spine.addOrReplaceChild("chestplate", CubeListBuilder.create().texOffs(0, 0).mirror().addBox(-5.0f, -15.01f, -2.5f, 10.0f, 14.02f, 5.5f, new CubeDeformation(0.0f)).mirror(false).texOffs(78, 20).mirror().addBox(-5.0f, -14.01f, -3.3f, 10.0f, 8.02f, 0.8f, new CubeDeformation(0.0f)).mirror(false).texOffs(104, 45).mirror().addBox(-3.4f, -4.01f, -3.0f, 6.8f, 2.02f, 0.5f, new CubeDeformation(0.0f)).mirror(false).texOffs(0, 51).mirror().addBox(-4.4f, -6.01f, -3.0f, 8.8f, 2.02f, 0.5f, new CubeDeformation(0.0f)).mirror(false).texOffs(54, 45).mirror().addBox(-3.5774f, -6.8f, -3.9063f, 2.0f, 3.0f, 1.0f, new CubeDeformation(0.0f)).mirror(false).texOffs(89, 51).mirror().addBox(-2.8774f, -5.6f, -4.2063f, 0.6f, 0.6f, 0.3f, new CubeDeformation(0.0f)).mirror(false).texOffs(81, 51).mirror().addBox(-3.4774f, -6.8f, -4.1063f, 1.8f, 1.5f, 0.2f, new CubeDeformation(0.0f)).mirror(false), PartPose.offset(0.0f, 14.0f, 0.0f));
        // Pivot y -13.1 is in chestplate space, so this 8.6 by 8.8 slab spans y -15.21 to -13.09,
        // around the main box's top at -15.01. It leans about 4 degrees (0.0698 rad) about x.
        chestplate.addOrReplaceChild("chestplate_r1", CubeListBuilder.create().texOffs(73, 0).mirror().addBox(-4.4f, -2.11f, -4.5f, 8.6f, 2.12f, 8.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.0f, -13.1f, 0.0f, 0.0698f, 0.0f, 0.0f));
        // This plate and r11 form a pair hinged at the main box's side faces, x 5 and x -5. Both
        // sit at y -1.0, next to that box's bottom edge at -0.99, with opposite z tilts of 15
        // degrees (0.2618 rad).
        chestplate.addOrReplaceChild("chestplate_r2", CubeListBuilder.create().texOffs(108, 0).mirror().addBox(0.0f, -1.01f, -2.5f, 0.3f, 5.02f, 5.5f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(5.0f, -1.0f, 0.0f, 0.0f, 0.0f, -0.2618f));
        // Six children (r3 to r6, r12 and r13) turn -45 degrees (-0.7854 rad) about z, around
        // pivots near x -5, y -16.8. Of these, r6 and r12 also tilt plus or minus 0.7418 rad about
        // x.
        chestplate.addOrReplaceChild("chestplate_r3", CubeListBuilder.create().texOffs(0, 39).mirror().addBox(-8.0f, -1.01f, -10.8f, 8.0f, 5.02f, 0.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.0f, -16.8f, 7.2f, 0.0f, 0.0f, -0.7854f));
        chestplate.addOrReplaceChild("chestplate_r4", CubeListBuilder.create().texOffs(18, 39).mirror().addBox(-8.0f, -2.21f, -7.5f, 8.0f, 1.02f, 4.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.0f, -16.8f, 5.2f, 0.0f, 0.0f, -0.7854f));
        chestplate.addOrReplaceChild("chestplate_r5", CubeListBuilder.create().texOffs(47, 20).mirror().addBox(-1.5f, -2.21f, -8.0f, 1.5f, 3.62f, 5.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-4.5f, -16.2f, 5.2f, 0.0f, 0.0f, -0.7854f));
        chestplate.addOrReplaceChild("chestplate_r6", CubeListBuilder.create().texOffs(66, 45).mirror().addBox(-8.0f, -8.044f, -7.2591f, 8.0f, 1.02f, 1.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.0f, -16.8f, 7.2f, 0.7418f, 0.0f, -0.7854f));
        // The +x children (r7, r8 and r14 to r19) pivot at x 3.3, or 9.3 for r17 and r18, and tilt
        // only 0.1222 rad (about 7 degrees) about z. The two sides are therefore not mirror
        // images, and most of these boxes are 7 or 6.1 long against 8 on the -x side.
        chestplate.addOrReplaceChild("chestplate_r7", CubeListBuilder.create().texOffs(44, 39).mirror().addBox(0.0f, -1.01f, -3.0f, 6.1f, 5.02f, 0.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.3f, -14.5f, 5.9f, 0.0f, 0.0f, 0.1222f));
        chestplate.addOrReplaceChild("chestplate_r8", CubeListBuilder.create().texOffs(86, 45).mirror().addBox(0.0f, 0.7387f, -4.1255f, 7.0f, 1.02f, 1.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.3f, -14.5f, 5.9f, -0.7418f, 0.0f, 0.1222f));
        // r9 and r10 hinge at the main box's front and back faces: z -2.5, and z 3.0 (-2.5 plus
        // its 5.5 depth). They tilt 15 degrees in opposite ways about x.
        chestplate.addOrReplaceChild("chestplate_r9", CubeListBuilder.create().texOffs(58, 39).mirror().addBox(-5.0f, -1.01f, -0.3f, 10.0f, 5.02f, 0.3f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.0f, -1.0f, -2.5f, -0.2618f, 0.0f, 0.0f));
        chestplate.addOrReplaceChild("chestplate_r10", CubeListBuilder.create().texOffs(79, 39).mirror().addBox(-5.0f, -0.01f, -0.5f, 10.0f, 5.02f, 0.5f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.0f, -2.0f, 3.0f, 0.2618f, 0.0f, 0.0f));
        chestplate.addOrReplaceChild("chestplate_r11", CubeListBuilder.create().texOffs(0, 20).mirror().addBox(-0.3f, -1.01f, -2.5f, 0.3f, 5.02f, 5.5f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.2618f));
        chestplate.addOrReplaceChild("chestplate_r12", CubeListBuilder.create().texOffs(19, 51).mirror().addBox(-8.0f, 0.7387f, -4.1255f, 8.0f, 1.02f, 1.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.0f, -16.8f, 5.9f, -0.7418f, 0.0f, -0.7854f));
        chestplate.addOrReplaceChild("chestplate_r13", CubeListBuilder.create().texOffs(100, 39).mirror().addBox(-8.0f, -1.01f, -3.0f, 8.0f, 5.02f, 0.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.0f, -16.8f, 5.9f, 0.0f, 0.0f, -0.7854f));
        chestplate.addOrReplaceChild("chestplate_r14", CubeListBuilder.create().texOffs(0, 45).mirror().addBox(0.0f, -2.21f, -7.5f, 7.0f, 1.02f, 4.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.3f, -14.5f, 5.2f, 0.0f, 0.0f, 0.1222f));
        chestplate.addOrReplaceChild("chestplate_r15", CubeListBuilder.create().texOffs(113, 31).mirror().addBox(0.0f, -2.21f, -7.5f, 2.1f, 2.22f, 4.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.3f, -13.4f, 5.2f, 0.0f, 0.0f, 0.1222f));
        chestplate.addOrReplaceChild("chestplate_r16", CubeListBuilder.create().texOffs(24, 45).mirror().addBox(0.0f, -1.01f, -10.8f, 6.1f, 5.02f, 0.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.3f, -14.5f, 7.2f, 0.0f, 0.0f, 0.1222f));
        chestplate.addOrReplaceChild("chestplate_r17", CubeListBuilder.create().texOffs(38, 45).mirror().addBox(0.0f, -1.01f, -10.9f, 1.0f, 2.12f, 0.9f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(9.3f, -13.8f, 7.2f, 0.0f, 0.0f, 0.1222f));
        chestplate.addOrReplaceChild("chestplate_r18", CubeListBuilder.create().texOffs(42, 45).mirror().addBox(0.0f, -1.01f, -3.0f, 1.0f, 2.12f, 0.9f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(9.3f, -13.8f, 5.9f, 0.0f, 0.0f, 0.1222f));
        chestplate.addOrReplaceChild("chestplate_r19", CubeListBuilder.create().texOffs(39, 51).mirror().addBox(0.0f, -8.044f, -7.2591f, 7.0f, 1.02f, 1.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.3f, -14.5f, 7.2f, 0.7418f, 0.0f, 0.1222f));
        // r20 to r24 and r29 share pivot (0.5, -9.2, -4.0) and the same -0.6545 rad z turn, so
        // their box coordinates are laid out in one shared frame. Changing the pivot or angle on
        // only some of them splits the cluster apart.
        chestplate.addOrReplaceChild("chestplate_r20", CubeListBuilder.create().texOffs(57, 51).mirror().addBox(-0.9774f, 3.0f, 0.0937f, 2.0f, 1.5f, 1.0f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.5f, -9.2f, -4.0f, 0.0f, 0.0f, -0.6545f));
        chestplate.addOrReplaceChild("chestplate_r21", CubeListBuilder.create().texOffs(71, 51).mirror().addBox(-0.7774f, 0.2f, -0.3063f, 1.0f, 1.1f, 0.4f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.5f, -9.2f, -4.0f, 0.0f, 0.0f, -0.6545f));
        chestplate.addOrReplaceChild("chestplate_r22", CubeListBuilder.create().texOffs(74, 51).mirror().addBox(-1.6774f, -0.5f, -0.2063f, 2.8f, 1.5f, 0.3f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.5f, -9.2f, -4.0f, 0.0f, 0.0f, -0.6545f));
        chestplate.addOrReplaceChild("chestplate_r23", CubeListBuilder.create().texOffs(63, 51).mirror().addBox(-1.7774f, -0.5f, 0.0937f, 3.0f, 1.5f, 1.0f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.5f, -9.2f, -4.0f, 0.0f, 0.0f, -0.6545f));
        // Pivot z -4.0 plus box z 0.5937 and depth 6.7 give z -3.41 to 3.29, past both faces of
        // the main box. r25 to r28 use a similar thin 0.8 band shape at other pivots and z angles.
        chestplate.addOrReplaceChild("chestplate_r24", CubeListBuilder.create().texOffs(100, 20).mirror().addBox(-6.4774f, -0.3f, 0.5937f, 6.9f, 0.8f, 6.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.5f, -9.2f, -4.0f, 0.0f, 0.0f, -0.6545f));
        chestplate.addOrReplaceChild("chestplate_r25", CubeListBuilder.create().texOffs(0, 31).mirror().addBox(-12.0774f, -0.3f, 0.6937f, 11.2f, 0.8f, 6.5f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-4.8f, -14.0f, -4.0f, 0.0f, 0.0f, -2.2777f));
        chestplate.addOrReplaceChild("chestplate_r26", CubeListBuilder.create().texOffs(36, 31).mirror().addBox(-0.6774f, -0.3f, 0.5937f, 10.2f, 0.8f, 6.6f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-4.5f, -5.2f, -4.0f, 0.0f, 0.0f, 0.0262f));
        chestplate.addOrReplaceChild("chestplate_r27", CubeListBuilder.create().texOffs(70, 31).mirror().addBox(-4.6774f, -0.3f, 0.5937f, 3.0f, 0.8f, 6.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(3.6f, -11.7f, -4.0f, 0.0f, 0.0f, -0.6545f));
        chestplate.addOrReplaceChild("chestplate_r28", CubeListBuilder.create().texOffs(90, 31).mirror().addBox(-1.8731f, -0.6692f, 0.5937f, 4.5f, 0.8f, 6.7f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(2.8f, -12.1f, -3.9f, 0.0f, 0.0f, -1.3701f));
        chestplate.addOrReplaceChild("chestplate_r29", CubeListBuilder.create().texOffs(46, 45).mirror().addBox(-1.6774f, 0.5f, 0.0937f, 2.8f, 2.5f, 1.0f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.5f, -9.2f, -4.0f, 0.0f, 0.0f, -0.6545f));
        // r30 to r32 share pivot (-5.4, -5.8, -3.5) and a 0.4363 rad turn about y. Every other
        // child turns only about x or z.
        chestplate.addOrReplaceChild("chestplate_r30", CubeListBuilder.create().texOffs(91, 51).mirror().addBox(0.1226f, 0.2f, -0.2063f, 0.6f, 0.6f, 0.3f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.4f, -5.8f, -3.5f, 0.0f, 0.4363f, 0.0f));
        chestplate.addOrReplaceChild("chestplate_r31", CubeListBuilder.create().texOffs(85, 51).mirror().addBox(-0.4774f, -1.0f, -0.1063f, 1.8f, 1.5f, 0.2f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.4f, -5.8f, -3.5f, 0.0f, 0.4363f, 0.0f));
        chestplate.addOrReplaceChild("chestplate_r32", CubeListBuilder.create().texOffs(60, 45).mirror().addBox(-0.5774f, -1.0f, 0.0937f, 2.0f, 3.0f, 1.0f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-5.4f, -5.8f, -3.5f, 0.0f, 0.4363f, 0.0f));
        // Each arm is re-added as an empty zero-posed part so its plate can hang beneath it. The
        // plate child uses PartPose.ZERO, so it shares the arm's pivot and follows its rotation.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        // The right plate spans x -3.45 to 1.55 and the left one x -1.55 to 3.45, mirror images
        // across x, and both span y -3 to 9.
        rightArm.addOrReplaceChild("arm_plate_right", CubeListBuilder.create().texOffs(31, 0).mirror().addBox(-3.45f, -3.0f, -2.7f, 5.0f, 12.0f, 5.4f, new CubeDeformation(0.0f)).mirror(false), PartPose.ZERO);
        PartDefinition leftArm = root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.ZERO);
        // Only the left arm gets these three extra boxes, all starting at x 1.35 or 1.45. They
        // cover y -3.1 to 10.4, with a gap between 3.9 and 5.4.
        leftArm.addOrReplaceChild("arm_plate_left", CubeListBuilder.create().texOffs(52, 0).mirror().addBox(-1.55f, -3.0f, -2.7f, 5.0f, 12.0f, 5.4f, new CubeDeformation(0.0f)).mirror(false).texOffs(12, 20).mirror().addBox(1.45f, 5.4f, -2.9f, 2.3f, 5.0f, 5.8f, new CubeDeformation(0.0f)).mirror(false).texOffs(29, 20).mirror().addBox(1.35f, -3.1f, -3.1f, 2.8f, 4.8f, 6.2f, new CubeDeformation(0.0f)).mirror(false).texOffs(62, 20).mirror().addBox(1.35f, -0.1f, -2.9f, 2.2f, 4.0f, 5.8f, new CubeDeformation(0.0f)).mirror(false), PartPose.ZERO);
        return mesh;
    }

    // ── legs op ─────────────
    private static MeshDefinition legs() {
        MeshDefinition mesh = empty();
        mesh.getRoot();
        return mesh;
    }

    // ── feet op ─────────────
    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        mesh.getRoot();
        return mesh;
    }
}
