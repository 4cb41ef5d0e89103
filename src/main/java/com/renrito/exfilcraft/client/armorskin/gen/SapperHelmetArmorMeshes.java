/*
 * Builds the model part trees for a helmet that only covers the head slot, with texture
 * coordinates on a 64 by 64 sheet. create dispatches on the slot. Every builder starts from
 * empty(), which registers six named cubeless root parts, and only head() replaces one of them, so
 * other slots return that bare skeleton. The head part holds axis-aligned panels, and eight child
 * parts add pieces turned by 0.7854 rad, 45 degrees, about X or Y.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

public final class SapperHelmetArmorMeshes {
    private SapperHelmetArmorMeshes() {}

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;
    /**
     * Only HEAD is listed, although create answers every slot.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
        EquipmentSlot.HEAD
    };

    public static MeshDefinition create(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            default -> empty();
        };
    }

    /**
     * Skeleton of six named empty parts; head() replaces only the head entry, and the rest stay
     * empty.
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
        // Thirteen boxes hang directly on the head part with no deformation. The two 1x9x10 boxes
        // sit at x -5 and x 4, so together with the 8-wide boxes they span x -5 to 5. Each
        // mirror(false) clears the flip so it does not carry into the next addBox.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).mirror().addBox(-5.0F, -8.0F, -5.0F, 1.0F, 9.0F, 10.0F).mirror(false).texOffs(0, 19).mirror().addBox(-4.0F, -8.0F, 4.0F, 8.0F, 9.0F, 1.0F).mirror(false).texOffs(0, 37).mirror().addBox(-4.0F, -5.9F, -5.5F, 8.0F, 1.9F, 0.9F).mirror(false).texOffs(18, 37).mirror().addBox(-4.0F, -8.0F, -5.0F, 8.0F, 2.1F, 0.4F).mirror(false).texOffs(29, 29).mirror().addBox(-4.0F, -3.0F, -5.5F, 8.0F, 4.0F, 1.0F).mirror(false).texOffs(54, 19).mirror().addBox(-5.0F, -5.9F, -5.5F, 1.0F, 6.9F, 0.5F).mirror(false).texOffs(57, 19).mirror().addBox(4.0F, -5.9F, -5.5F, 1.0F, 6.9F, 0.5F).mirror(false).texOffs(44, 0).mirror().addBox(-5.5F, -5.9F, -5.0F, 0.5F, 6.9F, 4.0F).mirror(false).texOffs(3, 29).mirror().addBox(-5.5F, -5.9F, -1.0F, 0.5F, 3.9F, 3.0F).mirror(false).texOffs(53, 0).mirror().addBox(5.0F, -5.9F, -5.0F, 0.5F, 6.9F, 4.0F).mirror(false).texOffs(16, 29).mirror().addBox(5.0F, -5.9F, -1.0F, 0.5F, 3.9F, 3.0F).mirror(false).texOffs(18, 19).mirror().addBox(-5.0F, -9.0F, -4.0F, 10.0F, 1.0F, 8.0F).mirror(false).texOffs(22, 0).mirror().addBox(4.0F, -8.0F, -5.0F, 1.0F, 9.0F, 10.0F).mirror(false), PartPose.ZERO);
        // Pitched -0.7854 rad, 45 degrees, about X from a pivot near the front top edge at (1,
        // -7.94, -4.35).
        head.addOrReplaceChild("head_r1", CubeListBuilder.create().texOffs(35, 37).mirror().addBox(-5.999F, -1.0F, -0.5F, 9.998F, 1.4142F, 1.0F).mirror(false), PartPose.offsetAndRotation(1.0F, -7.9393F, -4.3536F, -0.7854F, 0.0F, 0.0F));
        // This piece and head_r6 share the same y, z pivot and pitch, with pivot X at -5.25 and
        // 5.25, forming a left-right pair.
        head.addOrReplaceChild("head_r2", CubeListBuilder.create().texOffs(10, 29).mirror().addBox(-0.249F, -1.7426F, -0.7F, 0.499F, 4.2426F, 2.2F).mirror(false), PartPose.offsetAndRotation(-5.25F, -1.8284F, -0.2929F, -0.7854F, 0.0F, 0.0F));
        // Yawed -0.7854 rad at pivot x -6.591; head_r4 uses +6.591 and +0.7854, mirroring it
        // across X.
        head.addOrReplaceChild("head_r3", CubeListBuilder.create().texOffs(60, 19).mirror().addBox(-0.25F, -2.9F, -2.5F, 0.5F, 6.9F, 0.7071F).mirror(false), PartPose.offsetAndRotation(-6.591F, -3.0F, -3.5555F, 0.0F, -0.7854F, 0.0F));
        head.addOrReplaceChild("head_r4", CubeListBuilder.create().texOffs(0, 29).mirror().addBox(-0.25F, -2.9F, -2.5F, 0.5F, 6.9F, 0.7071F).mirror(false), PartPose.offsetAndRotation(6.591F, -3.0F, -3.5555F, 0.0F, 0.7854F, 0.0F));
        // An 11.6-unit bar pitched 45 degrees; its box starts at -11.05 so that, from a pivot at x
        // 5.25, it reaches across to about x -5.8.
        head.addOrReplaceChild("head_r5", CubeListBuilder.create().texOffs(29, 40).mirror().addBox(-11.05F, -0.4F, -1.1F, 11.6F, 1.0F, 1.0F).mirror(false), PartPose.offsetAndRotation(5.25F, -3.4393F, 1.195F, -0.7854F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_r6", CubeListBuilder.create().texOffs(23, 29).mirror().addBox(-0.25F, -1.7426F, -0.7F, 0.499F, 4.2426F, 2.2F).mirror(false), PartPose.offsetAndRotation(5.25F, -1.8284F, -0.2929F, -0.7854F, 0.0F, 0.0F));
        // Pivot pushed back to z 6.83 and pitched 45 degrees, so the box's -4.5 Z offset brings it
        // back near the rear panel.
        head.addOrReplaceChild("head_r7", CubeListBuilder.create().texOffs(0, 40).mirror().addBox(-4.998F, -0.5F, -4.5F, 9.998F, 1.0F, 1.4142F).mirror(false), PartPose.offsetAndRotation(-0.001F, -5.4645F, 6.8284F, -0.7854F, 0.0F, 0.0F));
        // Small 1.4x0.7x1.4 cap at y -9.5, above the top plate, yawed 45 degrees so it sits
        // diagonally.
        head.addOrReplaceChild("head_r8", CubeListBuilder.create().texOffs(23, 40).mirror().addBox(-0.7F, -0.2F, -0.7F, 1.4F, 0.7F, 1.4F).mirror(false), PartPose.offsetAndRotation(0.0F, -9.5F, 0.0F, 0.0F, 0.7854F, 0.0F));
        return mesh;
    }

    /**
     * Adds nothing, so the chest slot returns the bare skeleton; legs() and feet() below do the
     * same.
     */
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
        return mesh;
    }
}
