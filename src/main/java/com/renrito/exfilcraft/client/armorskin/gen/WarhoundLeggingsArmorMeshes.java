/*
 * Builds a per-slot mesh with the six humanoid skeleton parts and, for LEGS, hangs a leggings
 * piece under each leg part. create dispatches on the slot and every builder starts from empty().
 * legs() then replaces the two leg parts with cubeless holders whose children carry the cubes, so
 * the armor moves with each leg's pose. Each call makes a new mesh.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

// Meshes for the Warhound Leggings. Only the LEGS slot carries geometry;
// the other slots return the empty player skeleton.
public final class WarhoundLeggingsArmorMeshes {

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    private WarhoundLeggingsArmorMeshes() {}

    public static final EquipmentSlot[] SLOTS = {EquipmentSlot.LEGS};

    public static MeshDefinition create(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            default -> empty();
        };
    }

    private static MeshDefinition empty() {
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

    // ---- HEAD ----
    private static MeshDefinition head() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }

    // ---- CHEST ----
    private static MeshDefinition chest() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }

    // ---- LEGS ----
    private static MeshDefinition legs() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // The replacement leg part holds no cubes of its own; leggings_right is its child at
        // PartPose.ZERO, so it sits at the leg's pivot and moves with it.
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);

        // The first box is the main sleeve, centered on the leg: x and z run from -2.475 to -2.475
        // + 4.95 = 2.475, y from -0.515 to 12.495. The two 1.98-high band boxes both run from y
        // 5.5 to 7.48, one wider in z and one in x, and the small side box sits at x -3.267 to
        // -2.079, outside the sleeve.
        PartDefinition leggings_right = right_leg.addOrReplaceChild("leggings_right", CubeListBuilder.create().texOffs(0, 0).mirror().addBox(-2.475F, -0.515F, -2.475F, 4.95F, 13.01F, 4.95F).mirror(false).texOffs(44, 36).mirror().addBox(-3.267F, 5.005F, -0.6138F, 1.188F, 2.97F, 1.2276F).mirror(false).texOffs(0, 28).mirror().addBox(-2.475F, 5.5F, -2.871F, 4.95F, 1.98F, 5.742F).mirror(false).texOffs(54, 36).mirror().addBox(-1.475F, 4.5F, -3.571F, 2.95F, 2.98F, 0.742F).mirror(false).texOffs(0, 36).mirror().addBox(-2.871F, 5.5F, -2.475F, 5.742F, 1.98F, 4.95F).mirror(false), PartPose.ZERO);

        // The two crossed strips turn about y by plus and minus 0.7854 radians, 45 degrees, at
        // pivot height 5.005; since each box starts 0.495 above the pivot, they span y 5.5 to
        // 7.48, matching the band.
        PartDefinition leggings_right_r1 = leggings_right.addOrReplaceChild("leggings_right_r1", CubeListBuilder.create().texOffs(40, 0).mirror().addBox(-0.28F, 0.495F, -3.7802F, 0.56F, 1.98F, 7.5604F).mirror(false), PartPose.offsetAndRotation(0.0F, 5.005F, 0.0F, 0.0F, 0.7854F, 0.0F));

        PartDefinition leggings_right_r2 = leggings_right.addOrReplaceChild("leggings_right_r2", CubeListBuilder.create().texOffs(0, 18).mirror().addBox(-0.28F, 0.495F, -3.7802F, 0.56F, 1.98F, 7.5604F).mirror(false), PartPose.offsetAndRotation(0.0F, 5.005F, 0.0F, 0.0F, -0.7854F, 0.0F));

        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);

        // Same sleeve and bands as the right side with their own texture offsets, and the side box
        // moved to x 2.079 to 3.267, the negative of the right one.
        PartDefinition leggings_left = left_leg.addOrReplaceChild("leggings_left", CubeListBuilder.create().texOffs(20, 0).mirror().addBox(-2.475F, -0.515F, -2.475F, 4.95F, 13.01F, 4.95F).mirror(false).texOffs(49, 36).mirror().addBox(2.079F, 5.005F, -0.6138F, 1.188F, 2.97F, 1.2276F).mirror(false).texOffs(22, 28).mirror().addBox(-2.475F, 5.5F, -2.871F, 4.95F, 1.98F, 5.742F).mirror(false).texOffs(22, 36).mirror().addBox(-2.871F, 5.5F, -2.475F, 5.742F, 1.98F, 4.95F).mirror(false).texOffs(0, 43).mirror().addBox(-1.475F, 4.5F, -3.571F, 2.95F, 2.98F, 0.742F).mirror(false), PartPose.ZERO);

        // The r1 and r2 angles are swapped relative to the right leg, but the pair still covers
        // both diagonals.
        PartDefinition leggings_left_r1 = leggings_left.addOrReplaceChild("leggings_left_r1", CubeListBuilder.create().texOffs(17, 18).mirror().addBox(-0.28F, 0.495F, -3.7802F, 0.56F, 1.98F, 7.5604F).mirror(false), PartPose.offsetAndRotation(0.0F, 5.005F, 0.0F, 0.0F, -0.7854F, 0.0F));

        PartDefinition leggings_left_r2 = leggings_left.addOrReplaceChild("leggings_left_r2", CubeListBuilder.create().texOffs(34, 18).mirror().addBox(-0.28F, 0.495F, -3.7802F, 0.56F, 1.98F, 7.5604F).mirror(false), PartPose.offsetAndRotation(0.0F, 5.005F, 0.0F, 0.0F, 0.7854F, 0.0F));
    
        return mesh;
    }

    // ---- FEET ----
    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }
}
