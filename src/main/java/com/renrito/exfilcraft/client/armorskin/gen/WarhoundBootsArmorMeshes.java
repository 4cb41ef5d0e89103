/*
 * Builds the model geometry for one boots armor piece, chosen by equipment slot. create picks a
 * builder for the slot, and every builder starts from empty(), which adds the six humanoid root
 * parts without cubes. Only feet() then replaces right_leg and left_leg with parts that carry two
 * crossed boxes and three rotated children each. Other slots get the bare six-part mesh, and all
 * texture offsets target a 64 by 64 texture.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

public final class WarhoundBootsArmorMeshes {

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    private WarhoundBootsArmorMeshes() {}

    /**
     * This is the one slot for which feet() adds geometry, but create still accepts any slot.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
            EquipmentSlot.FEET
    };

    /**
     * Each call builds a new mesh. A null slot throws NullPointerException from the enum switch,
     * and any slot outside the four armor cases gets the placeholder-only mesh.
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
     * Returns only the placeholders, so head, chest and legs requests give six empty parts.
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
        return mesh;
    }

    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // This replaces the empty right_leg placeholder and puts cubes on the leg part itself. The
        // 5 × 9 × 6 and 6 × 9 × 5 boxes overlap as a cross, and both span y 4 to 13 of the leg.
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(17, 17).mirror()
                .addBox(-2.5F, 4.0F, -3.0F, 5.0F, 9.0F, 6.0F)
                .mirror(false)
                .texOffs(0, 34).mirror()
                .addBox(-3.0F, 4.0F, -2.5F, 6.0F, 9.0F, 5.0F)
                .mirror(false), PartPose.ZERO);
        // The offset y of 11.5 plus the box y of −7.5 starts this panel at 4, and its height of 9
        // ends it at 13, matching the crossed boxes. The panel is turned 0.7854 radians (about 45
        // degrees) about y.
        PartDefinition right_leg_r1 = right_leg.addOrReplaceChild("right_leg_r1", CubeListBuilder.create()
                .texOffs(0, 0).mirror()
                .addBox(1.7929F, -7.5F, -3.0F, 0.7071F, 9.0F, 7.7782F)
                .mirror(false), PartPose.offsetAndRotation(-2.1465F, 11.5F, 0.8891F, 0.0F, 0.7854F, 0.0F));
        // This panel is turned 2.3562 radians (about 135 degrees) about y around the leg's centre
        // line, so with r1 it adds a second angled face.
        PartDefinition right_leg_r2 = right_leg.addOrReplaceChild("right_leg_r2", CubeListBuilder.create()
                .texOffs(17, 0).mirror()
                .addBox(-0.3536F, -7.5F, -3.8891F, 0.7071F, 9.0F, 7.7782F)
                .mirror(false), PartPose.offsetAndRotation(0.0F, 11.5F, 0.0F, 0.0F, 2.3562F, 0.0F));
        // This piece sits at z −4, in front of the boxes that start at z −3. Before its
        // 0.1047-radian (about 6 degree) tilt about x, it spans y 11 to 13.
        PartDefinition right_leg_r3 = right_leg.addOrReplaceChild("right_leg_r3", CubeListBuilder.create()
                .texOffs(44, 34).mirror()
                .addBox(-2.0F, -2.0F, -1.0F, 4.0F, 2.0F, 3.0F)
                .mirror(false), PartPose.offsetAndRotation(0.0F, 13.0F, -4.0F, 0.1047F, 0.0F, 0.0F));

        // This boot has the same layout as the right boot but its own texture offsets. The two
        // angled panels take the negated y rotations, and the r1 offset moves to +2.1465.
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(39, 17).mirror()
                .addBox(-2.5F, 4.0F, -3.0F, 5.0F, 9.0F, 6.0F)
                .mirror(false)
                .texOffs(22, 34).mirror()
                .addBox(-3.0F, 4.0F, -2.5F, 6.0F, 9.0F, 5.0F)
                .mirror(false), PartPose.ZERO);
        PartDefinition left_leg_r1 = left_leg.addOrReplaceChild("left_leg_r1", CubeListBuilder.create()
                .texOffs(34, 0).mirror()
                .addBox(-2.5F, -7.5F, -3.0F, 0.7071F, 9.0F, 7.7782F)
                .mirror(false), PartPose.offsetAndRotation(2.1465F, 11.5F, 0.8891F, 0.0F, -0.7854F, 0.0F));
        PartDefinition left_leg_r2 = left_leg.addOrReplaceChild("left_leg_r2", CubeListBuilder.create()
                .texOffs(0, 17).mirror()
                .addBox(-0.3536F, -7.5F, -3.8891F, 0.7071F, 9.0F, 7.7782F)
                .mirror(false), PartPose.offsetAndRotation(0.0F, 11.5F, 0.0F, 0.0F, -2.3562F, 0.0F));
        PartDefinition left_leg_r3 = left_leg.addOrReplaceChild("left_leg_r3", CubeListBuilder.create()
                .texOffs(0, 48).mirror()
                .addBox(-2.0F, -2.0F, -1.0F, 4.0F, 2.0F, 3.0F)
                .mirror(false), PartPose.offsetAndRotation(0.0F, 13.0F, -4.0F, 0.1047F, 0.0F, 0.0F));
        return mesh;
    }
}
