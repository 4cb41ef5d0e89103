/*
 * Builds the model geometry for one chestplate armor piece, chosen by equipment slot. create picks
 * a builder for the slot, and every builder starts from empty(), which adds six humanoid root
 * parts with no cubes. Only chest() fills body, right_arm and left_arm, each time by replacing the
 * placeholder. The geometry forms a tree: cubes sit on a part, and rotated child parts take their
 * offsets and angles relative to that parent. Other slots get the bare mesh, and texture offsets
 * target a 128 by 128 texture.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

public final class WarhoundChestplateArmorMeshes {

    /**
     * The texture is wider than 64 because the offsets run past that. The box at texOffs(94, 0) is
     * 3 by 7.72 by 7.2, so its faces need 2 × (7.2 + 3) = 20.4 texels across and end near u 114.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    private WarhoundChestplateArmorMeshes() {}

    /**
     * This is the one slot that chest() fills, but create still accepts any slot.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
            EquipmentSlot.CHEST
    };

    /**
     * Each call builds a new mesh. A null slot throws NullPointerException from the enum switch,
     * and non-armor slots get the placeholder-only mesh.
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
     * Returns only the placeholders, so a head request gives six empty parts.
     */
    private static MeshDefinition head() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }

    private static MeshDefinition chest() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // This replaces the empty body placeholder. The two small cubes sit directly on body, near
        // the front at z of about −4.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(53, 54).mirror()
                .addBox(-1.0F, 0.0F, -4.2F, 2.0F, 3.0F, 2.0F)
                .mirror(false)
                .texOffs(87, 54).mirror()
                .addBox(-1.5F, -0.3F, -4.0F, 3.0F, 0.6F, 1.8F)
                .mirror(false), PartPose.ZERO);
        // body_r1 and body_r4 form a pair. Their x offsets, z offsets and x and z rotations all
        // have opposite signs, and both are turned about all three axes.
        PartDefinition body_r1 = body.addOrReplaceChild("body_r1", CubeListBuilder.create()
                .texOffs(0, 20).mirror()
                .addBox(0.0F, -2.0F, -6.0F, 1.0F, 6.0F, 6.0F)
                .mirror(false), PartPose.offsetAndRotation(3.1F, 13.4F, 3.2F, 1.5962F, 1.3466F, 1.6F));
        // body_r2 and body_r3 pair at x −5.3 and 5.3 with z rotations of ±0.2618 radians (about 15
        // degrees). Their boxes grow from opposite sides of the pivot, so the two stay mirrored.
        PartDefinition body_r2 = body.addOrReplaceChild("body_r2", CubeListBuilder.create()
                .texOffs(14, 20).mirror()
                .addBox(0.0F, -2.0F, 0.0F, 1.0F, 6.0F, 6.0F)
                .mirror(false), PartPose.offsetAndRotation(-5.3F, 13.0F, -3.0F, 0.0F, 0.0F, 0.2618F));
        PartDefinition body_r3 = body.addOrReplaceChild("body_r3", CubeListBuilder.create()
                .texOffs(28, 20).mirror()
                .addBox(-1.0F, -2.0F, 0.0F, 1.0F, 6.0F, 6.0F)
                .mirror(false), PartPose.offsetAndRotation(5.3F, 13.0F, -3.0F, 0.0F, 0.0F, -0.2618F));
        PartDefinition body_r4 = body.addOrReplaceChild("body_r4", CubeListBuilder.create()
                .texOffs(42, 20).mirror()
                .addBox(-1.0F, -2.0F, 0.0F, 1.0F, 6.0F, 6.0F)
                .mirror(false), PartPose.offsetAndRotation(-3.1F, 13.4F, -3.2F, -1.5962F, 1.3466F, -1.6F));
        // Moving the chestplate origin 14 units down lets its boxes use negative y. The main box
        // spans y −15.01 to −0.99 here, which is −1.01 to 13.01 in body space. Its children's
        // offsets are measured from this shifted origin, not from body.
        PartDefinition chestplate = body.addOrReplaceChild("chestplate", CubeListBuilder.create()
                .texOffs(0, 0).mirror()
                .addBox(-5.0F, -15.01F, -2.7F, 10.0F, 14.02F, 5.4F)
                .mirror(false)
                .texOffs(24, 44).mirror()
                .addBox(-3.0F, -14.01F, -3.9F, 6.0F, 7.72F, 1.2F)
                .mirror(false)
                .texOffs(75, 32).mirror()
                .addBox(-2.0F, -12.01F, -3.7F, 4.0F, 8.42F, 1.0F)
                .mirror(false)
                .texOffs(85, 32).mirror()
                .addBox(-2.0F, -12.01F, 2.7F, 4.0F, 8.42F, 1.0F)
                .mirror(false)
                .texOffs(39, 44).mirror()
                .addBox(-3.0F, -14.01F, 2.7F, 6.0F, 7.72F, 1.2F)
                .mirror(false)
                .texOffs(78, 44).mirror()
                .addBox(-5.0F, -14.01F, 2.7F, 2.0F, 6.72F, 1.2F)
                .mirror(false)
                .texOffs(73, 0).mirror()
                .addBox(2.4F, -14.31F, -3.6F, 3.0F, 7.72F, 7.2F)
                .mirror(false)
                .texOffs(85, 44).mirror()
                .addBox(2.7F, -15.11F, -2.9F, 1.7F, 1.52F, 5.7F)
                .mirror(false)
                .texOffs(100, 44).mirror()
                .addBox(-4.4F, -15.11F, -2.9F, 1.7F, 1.52F, 5.7F)
                .mirror(false)
                .texOffs(0, 54).mirror()
                .addBox(2.7F, -15.81F, -3.4F, 1.7F, 1.52F, 5.7F)
                .mirror(false)
                .texOffs(15, 54).mirror()
                .addBox(-4.4F, -15.81F, -3.4F, 1.7F, 1.52F, 5.7F)
                .mirror(false)
                .texOffs(30, 54).mirror()
                .addBox(3.0F, -14.01F, 2.7F, 2.0F, 6.72F, 1.2F)
                .mirror(false)
                .texOffs(94, 0).mirror()
                .addBox(-5.4F, -14.31F, -3.6F, 3.0F, 7.72F, 7.2F)
                .mirror(false)
                .texOffs(18, 32).mirror()
                .addBox(-5.1F, -8.01F, -3.1F, 10.3F, 4.02F, 6.2F)
                .mirror(false), PartPose.offset(0.0F, 14.0F, 0.0F));
        // Two pairs of plates tilt ±0.2705 radians about z, one pair at x ±6.3 and one at x ±7.2.
        // Each left piece matches a right one, with its box flipped across the pivot.
        PartDefinition chestplate_r1 = chestplate.addOrReplaceChild("chestplate_r1", CubeListBuilder.create()
                .texOffs(61, 54).mirror()
                .addBox(0.7F, -2.0F, -1.0F, 0.3F, 1.9F, 2.9F)
                .mirror(false), PartPose.offsetAndRotation(-7.2F, -0.2F, -0.7F, 0.0F, 0.0F, 0.2705F));
        PartDefinition chestplate_r2 = chestplate.addOrReplaceChild("chestplate_r2", CubeListBuilder.create()
                .texOffs(37, 54).mirror()
                .addBox(0.0F, -2.0F, -1.0F, 1.0F, 4.0F, 2.9F)
                .mirror(false), PartPose.offsetAndRotation(-6.3F, 0.0F, -0.7F, 0.0F, 0.0F, 0.2705F));
        PartDefinition chestplate_r3 = chestplate.addOrReplaceChild("chestplate_r3", CubeListBuilder.create()
                .texOffs(45, 54).mirror()
                .addBox(-1.0F, -2.0F, -1.0F, 1.0F, 4.0F, 2.9F)
                .mirror(false), PartPose.offsetAndRotation(6.3F, 0.0F, -0.7F, 0.0F, 0.0F, -0.2705F));
        PartDefinition chestplate_r4 = chestplate.addOrReplaceChild("chestplate_r4", CubeListBuilder.create()
                .texOffs(68, 54).mirror()
                .addBox(-1.0F, -2.0F, -1.0F, 0.3F, 1.9F, 2.9F)
                .mirror(false), PartPose.offsetAndRotation(7.2F, -0.2F, -0.7F, 0.0F, 0.0F, -0.2705F));

        // right_arm is replaced with an empty part, and all arm cubes sit in arm_plate_right.
        // Because that plate is posed at zero, it moves with the arm exactly.
        PartDefinition right_arm = root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition arm_plate_right = right_arm.addOrReplaceChild("arm_plate_right", CubeListBuilder.create()
                .texOffs(31, 0).mirror()
                .addBox(-3.45F, -3.0F, -2.7F, 5.0F, 14.0F, 5.4F)
                .mirror(false)
                .texOffs(56, 20).mirror()
                .addBox(-4.65F, 4.5F, -2.7F, 3.2F, 5.8F, 5.4F)
                .mirror(false)
                .texOffs(74, 20).mirror()
                .addBox(-3.65F, 4.5F, -3.0F, 4.2F, 5.8F, 6.0F)
                .mirror(false), PartPose.ZERO);
        // Both right shoulder plates tilt −0.5323 radians about z. The left arm's matching plates
        // use +0.5323 at positive x offsets.
        PartDefinition arm_plate_right_r1 = arm_plate_right.addOrReplaceChild("arm_plate_right_r1", CubeListBuilder.create()
                .texOffs(51, 32).mirror()
                .addBox(-2.8F, -0.11F, -2.7F, 5.8F, 4.12F, 6.0F)
                .mirror(false), PartPose.offsetAndRotation(-2.5F, -3.5F, -0.3F, 0.0F, 0.0F, -0.5323F));
        PartDefinition arm_plate_right_r2 = arm_plate_right.addOrReplaceChild("arm_plate_right_r2", CubeListBuilder.create()
                .texOffs(95, 32).mirror()
                .addBox(-2.8F, -1.01F, -2.6F, 5.8F, 4.02F, 5.8F)
                .mirror(false), PartPose.offsetAndRotation(-3.5F, -0.6F, -0.3F, 0.0F, 0.0F, -0.5323F));

        PartDefinition left_arm = root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.ZERO);
        // Three small pieces hang directly from left_arm alongside arm_plate_left, tilted at the
        // same 0.5323 radians as the left shoulder plates. r1 and r2 share every offset except z,
        // where they sit 3 apart.
        PartDefinition left_arm_r1 = left_arm.addOrReplaceChild("left_arm_r1", CubeListBuilder.create()
                .texOffs(75, 54).mirror()
                .addBox(0.0F, 0.89F, -1.7F, 0.8F, 2.12F, 1.0F)
                .mirror(false), PartPose.offsetAndRotation(3.5F, -5.5F, -0.3F, 0.0F, 0.0F, 0.5323F));
        PartDefinition left_arm_r2 = left_arm.addOrReplaceChild("left_arm_r2", CubeListBuilder.create()
                .texOffs(79, 54).mirror()
                .addBox(0.0F, 0.89F, -1.7F, 0.8F, 2.12F, 1.0F)
                .mirror(false), PartPose.offsetAndRotation(3.5F, -5.5F, 2.7F, 0.0F, 0.0F, 0.5323F));
        PartDefinition left_arm_r3 = left_arm.addOrReplaceChild("left_arm_r3", CubeListBuilder.create()
                .texOffs(83, 54).mirror()
                .addBox(0.0F, 0.89F, -1.7F, 0.8F, 2.12F, 1.0F)
                .mirror(false), PartPose.offsetAndRotation(6.3F, -2.8F, 1.1F, 0.0F, 0.0F, 0.5323F));
        // This plate is the x mirror of arm_plate_right. Its main box spans −1.55 to 3.45 where
        // the right one spans −3.45 to 1.55, and the outer 3.2-wide box moves from −4.65 to +1.45.
        PartDefinition arm_plate_left = left_arm.addOrReplaceChild("arm_plate_left", CubeListBuilder.create()
                .texOffs(52, 0).mirror()
                .addBox(-1.55F, -3.0F, -2.7F, 5.0F, 14.0F, 5.4F)
                .mirror(false)
                .texOffs(95, 20).mirror()
                .addBox(-0.55F, 4.5F, -3.0F, 4.2F, 5.8F, 6.0F)
                .mirror(false)
                .texOffs(0, 32).mirror()
                .addBox(1.45F, 4.5F, -2.7F, 3.2F, 5.8F, 5.4F)
                .mirror(false), PartPose.ZERO);
        PartDefinition arm_plate_left_r1 = arm_plate_left.addOrReplaceChild("arm_plate_left_r1", CubeListBuilder.create()
                .texOffs(54, 44).mirror()
                .addBox(-3.0F, -1.01F, -2.6F, 5.8F, 3.02F, 5.8F)
                .mirror(false), PartPose.offsetAndRotation(3.5F, -0.6F, -0.3F, 0.0F, 0.0F, 0.5323F));
        PartDefinition arm_plate_left_r2 = arm_plate_left.addOrReplaceChild("arm_plate_left_r2", CubeListBuilder.create()
                .texOffs(0, 44).mirror()
                .addBox(-3.0F, -0.11F, -2.7F, 5.8F, 3.12F, 6.0F)
                .mirror(false), PartPose.offsetAndRotation(2.5F, -3.5F, -0.3F, 0.0F, 0.0F, 0.5323F));
        return mesh;
    }

    /**
     * Returns only the placeholders, so legs and feet requests give six empty parts.
     */
    private static MeshDefinition legs() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }

    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }
}
