/*
 * Builds, per equipment slot, a mesh laid out as the six top-level parts of a humanoid skeleton,
 * with helmet cubes in the head part for HEAD. create dispatches on the slot, and every builder
 * starts from empty(), so the six parts exist for any slot. head() then replaces the empty head
 * part with a populated one. Each call builds a new mesh.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

// Meshes for the Warhound Helmet. Only the HEAD slot carries geometry;
// the other slots return the empty player skeleton.
public final class WarhoundHelmetArmorMeshes {

    /**
     * The texOffs values are laid out for this 64 by 64 texture; for example the 10x1x2 box at
     * texOffs(23, 59) takes a 2*(10+2) = 24 by 2+1 = 3 region, u 23 to 47 and v 59 to 62.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    private WarhoundHelmetArmorMeshes() {}

    public static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD};

    /**
     * Any slot other than these four gets the bare skeleton; a null slot throws from the switch.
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
        // Starting from the skeleton keeps the other five parts; the head call below overwrites
        // the empty head part of the same name.
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // Boxes are given as corner then size: the first spans x -5 to -4, y -8 to 1, z -5 to 5 as
        // the left wall; the right wall, front and back plates and a 10x1x8 top at y -9 close the
        // shell, and the last box sits in front at z -7 to -5. mirror(false) resets UV flipping
        // after each box.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).mirror().addBox(-5.0F, -8.0F, -5.0F, 1.0F, 9.0F, 10.0F).mirror(false).texOffs(18, 36).mirror().addBox(-5.0F, -9.0F, -4.0F, 10.0F, 1.0F, 8.0F).mirror(false).texOffs(22, 0).mirror().addBox(4.0F, -8.0F, -5.0F, 1.0F, 9.0F, 10.0F).mirror(false).texOffs(44, 19).mirror().addBox(-4.0F, -8.0F, 4.0F, 8.0F, 9.0F, 1.0F).mirror(false).texOffs(0, 36).mirror().addBox(-4.0F, -8.0F, -5.0F, 8.0F, 9.0F, 1.0F).mirror(false).texOffs(23, 59).mirror().addBox(-5.0F, -5.1F, -7.0F, 10.0F, 1.0F, 2.0F).mirror(false), PartPose.ZERO);

        // Rotated pieces are separate children so each has its own pivot and angle, in radians:
        // -0.7854 tilts this strip 45 degrees about x. It spans x 1 - 5.999 = -4.999 to 1 + 3.999
        // = 4.999, inside the walls.
        PartDefinition head_r1 = head.addOrReplaceChild("head_r1", CubeListBuilder.create().texOffs(40, 54).mirror().addBox(-5.999F, -1.0F, -0.5F, 9.998F, 1.4142F, 1.0F).mirror(false), PartPose.offsetAndRotation(1.0F, -7.9393F, -4.3536F, -0.7854F, 0.0F, 0.0F));

        PartDefinition head_r2 = head.addOrReplaceChild("head_r2", CubeListBuilder.create().texOffs(0, 59).mirror().addBox(-4.998F, -0.5F, -4.5F, 9.998F, 1.0F, 1.4142F).mirror(false), PartPose.offsetAndRotation(-0.001F, -5.4645F, 6.8284F, -0.7854F, 0.0F, 0.0F));

        // This piece and head_r4 mirror each other across x = 0, as do head_r8 with head_r10 and
        // head_r7 with head_r11: pivot x and the y and z angles are negated, and the box extends
        // to the opposite side.
        PartDefinition head_r3 = head.addOrReplaceChild("head_r3", CubeListBuilder.create().texOffs(0, 19).mirror().addBox(0.0F, -2.0F, -4.9F, 1.0F, 7.0F, 9.9F).mirror(false), PartPose.offsetAndRotation(4.4F, -3.0F, 0.0F, 0.0F, 0.0F, -0.1745F));

        PartDefinition head_r4 = head.addOrReplaceChild("head_r4", CubeListBuilder.create().texOffs(22, 19).mirror().addBox(-1.0F, -2.0F, -4.9F, 1.0F, 7.0F, 9.9F).mirror(false), PartPose.offsetAndRotation(-4.4F, -3.0F, 0.0F, 0.0F, 0.0F, 0.1745F));

        PartDefinition head_r5 = head.addOrReplaceChild("head_r5", CubeListBuilder.create().texOffs(0, 54).mirror().addBox(-7.0F, -2.0F, 0.0F, 8.0F, 3.0F, 2.0F).mirror(false), PartPose.offsetAndRotation(3.0F, -6.0F, -6.0F, -0.48F, 0.0F, 0.0F));

        PartDefinition head_r6 = head.addOrReplaceChild("head_r6", CubeListBuilder.create().texOffs(0, 46).mirror().addBox(-1.0F, -1.0F, -3.0F, 4.0F, 4.0F, 4.0F).mirror(false), PartPose.offsetAndRotation(-1.0F, -1.6F, -5.3F, 0.3491F, 0.0F, 0.0F));

        PartDefinition head_r7 = head.addOrReplaceChild("head_r7", CubeListBuilder.create().texOffs(20, 54).mirror().addBox(-1.0F, 2.0F, -3.0F, 1.0F, 1.0F, 4.0F).mirror(false), PartPose.offsetAndRotation(-2.5F, -0.9F, -7.8F, 1.3663F, 0.9328F, 0.8675F));

        PartDefinition head_r8 = head.addOrReplaceChild("head_r8", CubeListBuilder.create().texOffs(38, 46).mirror().addBox(-2.0F, 0.0F, -2.4F, 3.0F, 3.0F, 3.4F).mirror(false), PartPose.offsetAndRotation(4.0F, -2.6F, -3.8F, 0.2842F, 0.1639F, 0.0602F));

        PartDefinition head_r9 = head.addOrReplaceChild("head_r9", CubeListBuilder.create().texOffs(16, 46).mirror().addBox(-7.9F, -3.0F, 0.0F, 9.8F, 7.0F, 1.0F).mirror(false), PartPose.offsetAndRotation(3.0F, -2.0F, 4.7F, 0.2182F, 0.0F, 0.0F));

        PartDefinition head_r10 = head.addOrReplaceChild("head_r10", CubeListBuilder.create().texOffs(51, 46).mirror().addBox(-1.0F, 0.0F, -2.4F, 3.0F, 3.0F, 3.4F).mirror(false), PartPose.offsetAndRotation(-4.0F, -2.6F, -3.8F, 0.2842F, -0.1639F, -0.0602F));

        PartDefinition head_r11 = head.addOrReplaceChild("head_r11", CubeListBuilder.create().texOffs(30, 54).mirror().addBox(0.0F, 2.0F, -3.0F, 1.0F, 1.0F, 4.0F).mirror(false), PartPose.offsetAndRotation(2.5F, -0.9F, -7.8F, 1.3663F, -0.9328F, -0.8675F));
    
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
        return mesh;
    }

    // ---- FEET ----
    private static MeshDefinition feet() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();
        return mesh;
    }
}
