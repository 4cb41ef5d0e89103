/*
 * Builds the model part trees for the arditi_leggings piece, one MeshDefinition per equipment
 * slot. create dispatches by slot and every builder starts from empty(); only legs() adds
 * geometry, one box per leg hung on a child part, while the other slots return the bare six-part
 * tree.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Per-slot {@link MeshDefinition} for {@code arditi_leggings}; only the legs slot carries geometry.
 */
public final class ArditiLeggingsArmorMeshes {
    private ArditiLeggingsArmorMeshes() {}

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /** Slots this piece is authored for (legs only). */
    public static final EquipmentSlot[] SLOTS = {EquipmentSlot.LEGS};

    /**
     * Non-armour slots fall to default and get the bare tree; a null slot throws
     * NullPointerException.
     */
    public static MeshDefinition create(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            default -> empty();
        };
    }

    /** A part tree holding only the empty humanoid parts. */
    private static MeshDefinition empty() {
        // A fresh tree on every call, so one builder's replacements never touch another result.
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

    private static MeshDefinition head() { MeshDefinition m = empty(); m.getRoot(); return m; }

    private static MeshDefinition chest() { MeshDefinition m = empty(); m.getRoot(); return m; }

    /**
     * The leggings: one box per leg, each a child of an empty {@code right_leg}/{@code left_leg} part.
     */
    private static MeshDefinition legs() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // Replaces empty()'s right_leg with another empty part, so the box sits on the child
        // leggings_right and moves with the leg's pose.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);

        // Centred on the pivot in x and z, as -2.475 + 4.95 = 2.475, spanning y -1.015 to 11.995.
        // Its UV block is 2 × (4.95 + 4.95) = 19.8 wide, so the left leg's block at u 20 does not
        // overlap it.
        rightLeg.addOrReplaceChild("leggings_right", CubeListBuilder.create()
                .texOffs(0, 0).mirror().addBox(-2.475F, -1.015F, -2.475F, 4.95F, 13.01F, 4.95F).mirror(false),
                PartPose.ZERO);

        PartDefinition leftLeg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);

        // Same box and pose as the right leg; only the texture offset differs.
        leftLeg.addOrReplaceChild("leggings_left", CubeListBuilder.create()
                .texOffs(20, 0).mirror().addBox(-2.475F, -1.015F, -2.475F, 4.95F, 13.01F, 4.95F).mirror(false),
                PartPose.ZERO);

        return mesh;
    }

    private static MeshDefinition feet() { MeshDefinition m = empty(); m.getRoot(); return m; }
}
