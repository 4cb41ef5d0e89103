/*
 * Builds the boots model. create picks a mesh by equipment slot, and every branch starts from
 * empty(), which lays down six bare, zero-posed parts. Only feet() adds geometry, replacing the
 * two leg placeholders by name with boot parts. The head, chest and legs branches return the bare
 * layout, and each call builds a fresh MeshDefinition with no state shared between calls.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Boots armor mesh ops.
 */
public final class ArditiBootsArmorMeshes {

    /**
     * The UV origins passed to texOffs in feet(), up to (44, 30), are pixel positions within a
     * texture of this 64 by 64 size.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    private ArditiBootsArmorMeshes() {}

    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
        EquipmentSlot.FEET,
    };

    /** Build the MeshDefinition for the given slot, or an empty mesh if this skin lacks it. */
    public static MeshDefinition create(EquipmentSlot slot) {
        // Only FEET is listed in SLOTS, but this switch still answers any slot. A null slot makes
        // it throw NullPointerException, and slots other than the four armor slots fall to default
        // and get the bare layout.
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
        // Every mesh from this class holds these six names, because each builder starts here and
        // later steps only replace parts under the same names.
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
        MeshDefinition mesh = empty();
        mesh.getRoot();
        return mesh;
    }

    // ── chest op ─────────────
    private static MeshDefinition chest() {
        MeshDefinition mesh = empty();
        mesh.getRoot();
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
        PartDefinition root = mesh.getRoot();
        // The two blocks cross. One is 5 wide and 6 deep, the other 6 wide and 5 deep, and both
        // span y 6 to 13. Each mirror() flips that box's UVs, and mirror(false) resets the flag so
        // the next box starts unmirrored.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(17, 15).mirror().addBox(-2.5f, 6.0f, -3.0f, 5.0f, 7.0f, 6.0f, new CubeDeformation(0.0f)).mirror(false).texOffs(0, 30).mirror().addBox(-3.0f, 6.0f, -2.5f, 6.0f, 7.0f, 5.0f, new CubeDeformation(0.0f)).mirror(false), PartPose.offset(0.0f, 0.0f, 0.0f));
        // These thin slabs are children of right_leg, so they follow its pose. Pivot y 11.5 plus
        // box y -5.5 puts them at y 6 to 13, the same span as the blocks, turned 45 and 135
        // degrees about y.
        rightLeg.addOrReplaceChild("right_leg_r1", CubeListBuilder.create().texOffs(0, 0).mirror().addBox(1.7929f, -5.5f, -3.0f, 0.7071f, 7.0f, 7.7782f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(-2.1465f, 11.5f, 0.8891f, 0.0f, 0.7854f, 0.0f));
        rightLeg.addOrReplaceChild("right_leg_r2", CubeListBuilder.create().texOffs(17, 0).mirror().addBox(-0.3536f, -5.5f, -3.8891f, 0.7071f, 7.0f, 7.7782f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.0f, 11.5f, 0.0f, 0.0f, 2.3562f, 0.0f));
        // Besides the same two crossed blocks, the left boot has a thin plate, 4.2 by 4.1 and 0.6
        // deep, at y 1.9 to 6.0 on the z -3.0 side just above the blocks; the right boot has no
        // such plate.
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(39, 15).mirror().addBox(-2.5f, 6.0f, -3.0f, 5.0f, 7.0f, 6.0f, new CubeDeformation(0.0f)).mirror(false).texOffs(44, 30).mirror().addBox(-2.1f, 1.9f, -3.0f, 4.2f, 4.1f, 0.6f, new CubeDeformation(0.0f)).mirror(false).texOffs(22, 30).mirror().addBox(-3.0f, 6.0f, -2.5f, 6.0f, 7.0f, 5.0f, new CubeDeformation(0.0f)).mirror(false), PartPose.offset(0.0f, 0.0f, 0.0f));
        // The negated y angles and the x offset flipped from -2.1465 to 2.1465 mirror the right
        // leg's slabs across x.
        leftLeg.addOrReplaceChild("left_leg_r1", CubeListBuilder.create().texOffs(34, 0).mirror().addBox(-2.5f, -5.5f, -3.0f, 0.7071f, 7.0f, 7.7782f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(2.1465f, 11.5f, 0.8891f, 0.0f, -0.7854f, 0.0f));
        leftLeg.addOrReplaceChild("left_leg_r2", CubeListBuilder.create().texOffs(0, 15).mirror().addBox(-0.3536f, -5.5f, -3.8891f, 0.7071f, 7.0f, 7.7782f, new CubeDeformation(0.0f)).mirror(false), PartPose.offsetAndRotation(0.0f, 11.5f, 0.0f, 0.0f, -2.3562f, 0.0f));
        return mesh;
    }
}
