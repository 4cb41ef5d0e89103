/*
 * Builds the model part trees for a four-piece armor set, one MeshDefinition per equipment slot,
 * with texture coordinates laid out on a 128 by 128 sheet. create picks a builder by slot. Every
 * builder starts from empty(), which registers six named root parts with no cubes, and then
 * replaces only the parts that slot draws, so each returned mesh keeps all six names. Child parts
 * add their own pivot offset and rotation, in radians, on top of their parent.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

public final class PrimalistNetheriteArmorMeshes {
    private PrimalistNetheriteArmorMeshes() {}

    /**
     * Size of the sheet that the texOffs pixel coordinates index into. For example, texOffs(97,
     * 116) with a 4x6x5 box covers 2*(5+4)=18 by 5+6=11 pixels, ending at 115 and 127, inside 128.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;
    /**
     * Slots this armor has geometry for. create still accepts any other slot and answers it with
     * the empty mesh.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET
    };

    public static MeshDefinition create(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            // Slots not matched above still get all six named parts, just without cubes.
            default -> empty();
        };
    }

    /**
     * Placeholder skeleton with every part at the origin, unrotated and cubeless. Builders call
     * addOrReplaceChild with the same names to swap in parts with cubes, and the parts they leave
     * alone stay empty.
     */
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

    private static MeshDefinition head() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        // mirror() flips the texture of the boxes that follow it until mirror(false) clears the
        // builder's flag, hence the reset after each box. CubeDeformation inflates a box on every
        // side without changing its UV size: the 8x10x8 box with 1.1 renders as 10.2x12.2x10.2.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(48, 63).mirror().addBox(3.0F, -6.5002F, -1.0109F, 8.0F, 2.0F, 2.0F, new CubeDeformation(0.51F)).mirror(false).texOffs(24, 0).mirror().addBox(9.0F, -12.5002F, -1.0109F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.4F)).mirror(false).texOffs(50, 12).mirror().addBox(-11.0F, -6.5002F, -1.0109F, 8.0F, 2.0F, 2.0F, new CubeDeformation(0.51F)).mirror(false).texOffs(0, 0).mirror().addBox(-11.0F, -12.5002F, -1.0109F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.4F)).mirror(false).texOffs(0, 0).mirror().addBox(-4.0F, -9.5002F, -4.0109F, 8.0F, 10.0F, 8.0F, new CubeDeformation(1.1F)).mirror(false).texOffs(81, 11).mirror().addBox(-4.0F, -9.0F, -6.0F, 8.0F, 9.0F, 2.0F).mirror(false), PartPose.ZERO);
        // Pivot moved to (0, -2, -5) and pitched 0.2618 rad, about 15 degrees, around X, so this
        // box tilts while its siblings stay axis-aligned.
        head.addOrReplaceChild("head_r1", CubeListBuilder.create().texOffs(80, 30).mirror().addBox(-2.0F, -2.0F, -3.0F, 4.0F, 4.0F, 5.0F).mirror(false), PartPose.offsetAndRotation(0.0F, -2.0F, -5.0F, 0.2618F, 0.0F, 0.0F));
        return mesh;
    }

    private static MeshDefinition chest() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(77, 57).mirror().addBox(-4.0F, -1.5F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.8F)).mirror(false).texOffs(97, 109).mirror().addBox(-6.0F, -1.5F, 2.5F, 12.0F, 9.0F, 0.3F, new CubeDeformation(1.0F)).mirror(false), PartPose.ZERO);
        // The left arm below uses the same texOffs with X ranges mirrored (-3..1 here, -1..3
        // there) but never calls mirror(), so the two arms sample the texture differently.
        PartDefinition right_arm = root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(32, 60).mirror().addBox(-3.0F, 5.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.5F)).mirror(false).texOffs(24, 78).mirror().addBox(-5.0F, 3.0F, -3.0F, 3.0F, 6.0F, 6.0F).mirror(false), PartPose.ZERO);
        // Rolled -0.3054 rad, about -17.5 degrees, around Z from a pivot at x -1, y -0.75. The
        // left children use x 1 and +0.3054, so the two shoulders tilt symmetrically; r2 shares
        // this pivot and roll to stay aligned with this piece.
        right_arm.addOrReplaceChild("right_arm_r1", CubeListBuilder.create().texOffs(0, 41).mirror().addBox(-3.75F, -4.0F, -3.5F, 6.0F, 5.0F, 7.0F).mirror(false), PartPose.offsetAndRotation(-1.0F, -0.75F, 0.0F, 0.0F, 0.0F, -0.3054F));
        right_arm.addOrReplaceChild("right_arm_r2", CubeListBuilder.create().texOffs(0, 65).mirror().addBox(-4.75F, 0.0F, -3.5F, 1.0F, 1.0F, 7.0F).mirror(false), PartPose.offsetAndRotation(-1.0F, -0.75F, 0.0F, 0.0F, 0.0F, -0.3054F));
        PartDefinition left_arm = root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(24, 78).addBox(2.0F, 3.0F, -3.0F, 3.0F, 6.0F, 6.0F).texOffs(32, 60).addBox(-1.0F, 5.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.ZERO);
        left_arm.addOrReplaceChild("left_arm_r1", CubeListBuilder.create().texOffs(0, 41).addBox(-2.25F, -4.0F, -3.5F, 6.0F, 5.0F, 7.0F), PartPose.offsetAndRotation(1.0F, -0.75F, 0.0F, 0.0F, 0.0F, 0.3054F));
        left_arm.addOrReplaceChild("left_arm_r2", CubeListBuilder.create().texOffs(0, 65).addBox(3.75F, 0.0F, -3.5F, 1.0F, 1.0F, 7.0F), PartPose.offsetAndRotation(1.0F, -0.75F, 0.0F, 0.0F, 0.0F, 0.3054F));
        return mesh;
    }

    private static MeshDefinition legs() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        // All leg-slot boxes hang on body rather than on right_leg or left_leg. The -0.09
        // deformation shrinks the first box by 0.09 per side. Only the last box, with its own
        // texOffs, skips mirror().
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 29).mirror().addBox(-5.0F, 6.0F, -3.5F, 10.0F, 5.0F, 7.0F, new CubeDeformation(-0.09F)).mirror(false).texOffs(0, 18).mirror().addBox(-5.5F, 7.5F, -3.5F, 11.0F, 4.0F, 7.0F).mirror(false).texOffs(63, 48).mirror().addBox(-2.5F, 7.5F, -3.5F, 5.0F, 5.0F, 1.0F, new CubeDeformation(0.5F)).mirror(false).texOffs(48, 80).mirror().addBox(-3.5F, 11.5F, 2.9F, 7.0F, 6.0F, 0.6F, new CubeDeformation(-0.1F)).mirror(false).texOffs(46, 111).mirror().addBox(-3.0F, 11.0F, -3.4F, 6.0F, 7.0F, 1.0F).mirror(false).texOffs(46, 111).mirror().addBox(-3.0F, 9.0F, -3.7F, 6.0F, 7.0F, 1.0F, new CubeDeformation(0.25F)).mirror(false).texOffs(97, 116).mirror().addBox(1.0F, 10.0F, -2.5F, 4.0F, 6.0F, 5.0F, new CubeDeformation(0.125F)).mirror(false).texOffs(75, 117).addBox(-5.0F, 10.0F, -2.5F, 4.0F, 6.0F, 5.0F, new CubeDeformation(0.125F)), PartPose.ZERO);
        return mesh;
    }

    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        // Leg parts stay cubeless at the origin; all boot geometry sits in rotated children
        // pivoted 8 units down.
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        // A half turn about X and a half turn about Z give diag(1,-1,-1)·diag(-1,-1,1) =
        // diag(-1,1,-1), which is a half turn about Y. The boxes therefore stay upright with X and
        // Z negated, whatever the signs of the angles.
        right_leg.addOrReplaceChild("right_leg_r1", CubeListBuilder.create().texOffs(52, 16).mirror().addBox(-2.0F, -1.8F, -2.75F, 5.0F, 6.0F, 5.0F, new CubeDeformation(0.1F)).mirror(false), PartPose.offsetAndRotation(0.15F, 8.0F, 0.0F, -3.1416F, 0.0F, 3.1416F));
        right_leg.addOrReplaceChild("right_leg_r2", CubeListBuilder.create().texOffs(46, -5).addBox(-1.25F, 2.2F, -1.5F, 4.0F, 2.0F, 6.0F, new CubeDeformation(0.75F)), PartPose.offsetAndRotation(0.35F, 8.0F, 1.25F, -3.1416F, 0.0F, -3.1416F));
        right_leg.addOrReplaceChild("right_leg_r3", CubeListBuilder.create().texOffs(52, 27).addBox(-2.0F, -2.8F, -1.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.5F)), PartPose.offsetAndRotation(0.15F, 8.0F, 1.25F, -3.1416F, 0.0F, -3.1416F));
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);
        left_leg.addOrReplaceChild("left_leg_r1", CubeListBuilder.create().texOffs(46, -5).mirror().addBox(-2.75F, 2.2F, -1.5F, 4.0F, 2.0F, 6.0F, new CubeDeformation(0.75F)).mirror(false), PartPose.offsetAndRotation(-0.35F, 8.0F, 1.25F, -3.1416F, 0.0F, 3.1416F));
        left_leg.addOrReplaceChild("left_leg_r2", CubeListBuilder.create().texOffs(52, 27).mirror().addBox(-3.0F, -1.8F, -1.5F, 5.0F, 6.0F, 5.0F, new CubeDeformation(0.1F)).mirror(false), PartPose.offsetAndRotation(-0.15F, 8.0F, 1.25F, -3.1416F, 0.0F, 3.1416F));
        left_leg.addOrReplaceChild("left_leg_r3", CubeListBuilder.create().texOffs(52, 27).mirror().addBox(-3.0F, -2.8F, -1.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.5F)).mirror(false), PartPose.offsetAndRotation(-0.15F, 8.0F, 1.25F, -3.1416F, 0.0F, 3.1416F));
        return mesh;
    }
}
