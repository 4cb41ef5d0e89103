/*
 * Builds the model geometry for one leggings armor piece, chosen by equipment slot. create picks a
 * builder for the slot, and every builder starts from empty(), which adds the six humanoid root
 * parts with no cubes. Only legs() then replaces right_leg and left_leg with parts that carry
 * leg-plate cubes and two rotated side strips each. Head, chest, feet and any other slot get the
 * bare six-part mesh. All texture offsets are laid out for the 64 by 64 texture.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

public final class SapperLeggingsArmorMeshes {

    /**
     * The texOffs values are laid out against this texture size. The first leg box at texOffs(0,
     * 0) is 4.95 by 11.01 by 4.95, so its unwrapped faces take 2 × (4.95 + 4.95) = 19.8 texels
     * across and 4.95 + 11.01 = 15.96 down. That is why the next boxes start at u 20 and v 16.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    private SapperLeggingsArmorMeshes() {}

    /**
     * This is the one slot for which the class adds geometry, but create still answers for any
     * slot.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
            EquipmentSlot.LEGS
    };

    /**
     * Each call builds a new mesh. A null slot throws NullPointerException from the enum switch,
     * and slots other than the four armor slots fall through to the bare placeholder mesh.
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

    /** Empty mesh with the six vanilla humanoid child part names. */
    private static MeshDefinition empty() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head",       CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body",       CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm",  CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_arm",   CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_leg",  CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg",   CubeListBuilder.create(), PartPose.ZERO);
        return mesh;
    }

    /**
     * Returns only the placeholders, so head, chest and feet requests give six empty parts.
     */
    private static MeshDefinition head() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }

    private static MeshDefinition chest() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }

    private static MeshDefinition legs() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // addOrReplaceChild swaps out the empty right_leg placeholder from empty(). The leg part
        // itself holds no cubes and stays at PartPose.ZERO, so all of the geometry lives in
        // leggings_right.
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        // Every box is mirrored for texturing, and mirror(false) clears the flag before the next
        // texOffs. The narrow side plate runs from x −3.069 to −3.069 + 0.594 = −2.475, just
        // outside the main box that spans −2.475 to 2.475.
        PartDefinition leggings_right = right_leg.addOrReplaceChild("leggings_right", CubeListBuilder.create()
                .texOffs(0, 0).mirror()
                .addBox(-2.475F, 1.485F, -2.475F, 4.95F, 11.01F, 4.95F)
                .mirror(false)
                .texOffs(16, 23).mirror()
                .addBox(-2.475F, -0.495F, -2.475F, 4.95F, 0.99F, 4.95F)
                .mirror(false)
                .texOffs(36, 23).mirror()
                .addBox(-3.069F, 0.495F, -2.475F, 5.544F, 0.99F, 4.95F)
                .mirror(false)
                .texOffs(57, 23).mirror()
                .addBox(-3.069F, 1.485F, -0.693F, 0.594F, 4.07F, 1.386F)
                .mirror(false)
                .texOffs(0, 16).mirror()
                .addBox(-2.871F, 5.5F, -2.475F, 5.742F, 3.98F, 2.95F)
                .mirror(false)
                .texOffs(18, 16).mirror()
                .addBox(-2.475F, 5.5F, -2.871F, 4.95F, 3.98F, 2.742F)
                .mirror(false), PartPose.ZERO);
        // This strip is turned 0.7854 radians (about 45 degrees) about y. The left-leg copy uses
        // the same box with a +x offset and the opposite angle.
        PartDefinition leggings_right_r1 = leggings_right.addOrReplaceChild("leggings_right_r1", CubeListBuilder.create()
                .texOffs(45, 30).mirror()
                .addBox(-0.297F, -2.97F, -0.2277F, 0.594F, 4.07F, 0.9207F)
                .mirror(false), PartPose.offsetAndRotation(-2.369F, 4.455F, -0.973F, 0.0F, -0.7854F, 0.0F));
        PartDefinition leggings_right_r2 = leggings_right.addOrReplaceChild("leggings_right_r2", CubeListBuilder.create()
                .texOffs(40, 0).mirror()
                .addBox(-0.297F, -2.97F, -0.4603F, 0.594F, 8.07F, 0.9207F)
                .mirror(false), PartPose.offsetAndRotation(-2.5335F, 4.455F, 0.8085F, 0.0F, 0.7854F, 0.0F));

        // This leg is the x mirror of the right leg. Its widened ring spans −2.475 to 3.069, where
        // the right one spans −3.069 to 2.475, and its side plate sits at +2.475.
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition leggings_left = left_leg.addOrReplaceChild("leggings_left", CubeListBuilder.create()
                .texOffs(20, 0).mirror()
                .addBox(-2.475F, 1.485F, -2.475F, 4.95F, 11.01F, 4.95F)
                .mirror(false)
                .texOffs(0, 30).mirror()
                .addBox(-2.475F, -0.495F, -2.475F, 4.95F, 0.99F, 4.95F)
                .mirror(false)
                .texOffs(20, 30).mirror()
                .addBox(-2.475F, 0.495F, -2.475F, 5.544F, 0.99F, 4.95F)
                .mirror(false)
                .texOffs(41, 30).mirror()
                .addBox(2.475F, 1.485F, -0.693F, 0.594F, 4.07F, 1.386F)
                .mirror(false)
                .texOffs(34, 16).mirror()
                .addBox(-2.871F, 5.5F, -2.475F, 5.742F, 3.98F, 2.95F)
                .mirror(false)
                .texOffs(0, 23).mirror()
                .addBox(-2.475F, 5.5F, -2.871F, 4.95F, 3.98F, 2.742F)
                .mirror(false), PartPose.ZERO);
        PartDefinition leggings_left_r1 = leggings_left.addOrReplaceChild("leggings_left_r1", CubeListBuilder.create()
                .texOffs(49, 30).mirror()
                .addBox(-0.297F, -2.97F, -0.2277F, 0.594F, 4.07F, 0.9207F)
                .mirror(false), PartPose.offsetAndRotation(2.369F, 4.455F, -0.973F, 0.0F, 0.7854F, 0.0F));
        PartDefinition leggings_left_r2 = leggings_left.addOrReplaceChild("leggings_left_r2", CubeListBuilder.create()
                .texOffs(44, 0).mirror()
                .addBox(-0.297F, -2.97F, -0.4603F, 0.594F, 8.07F, 0.9207F)
                .mirror(false), PartPose.offsetAndRotation(2.5335F, 4.455F, 0.8085F, 0.0F, -0.7854F, 0.0F));
        return mesh;
    }

    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }
}
