/*
 * Builds the model part trees for boots that only cover the feet slot, with texture coordinates on
 * a 64 by 64 sheet. create dispatches on the slot to one builder per slot. Every builder starts
 * from empty(), which gives six named cubeless root parts, and only feet() replaces parts with
 * geometry, so the other slots return that bare skeleton. Each leg holds two stacked boxes plus
 * two thin slabs turned around Y.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

public final class SapperBootsArmorMeshes {
    private SapperBootsArmorMeshes() {}

    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;
    /**
     * Only FEET is listed, although create answers every slot.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[] {
        EquipmentSlot.FEET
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
     * Six named parts at the origin with no cubes; feet() swaps the two leg entries by name and
     * the rest stay empty.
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

    /**
     * Adds nothing, so the head slot returns the bare skeleton; chest() and legs() below do the
     * same.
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
        // Two crossed boxes, 5x3x6 and 6x3x5, span y 10 to 13 directly on the leg part, so they
        // share the leg's own pivot.
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(17, 11).mirror().addBox(-2.5F, 10.0F, -3.0F, 5.0F, 3.0F, 6.0F).mirror(false).texOffs(0, 22).mirror().addBox(-3.0F, 10.0F, -2.5F, 6.0F, 3.0F, 5.0F).mirror(false), PartPose.ZERO);
        // Thin slab yawed 0.7854 rad, 45 degrees, about Y from a pivot at y 11.5. r2 is pivoted on
        // the leg's axis and yawed 2.3562 rad, 135 degrees, so the two slabs cross at right
        // angles.
        right_leg.addOrReplaceChild("right_leg_r1", CubeListBuilder.create().texOffs(0, 0).mirror().addBox(1.7929F, -1.5F, -3.0F, 0.7071F, 3.0F, 7.7782F).mirror(false), PartPose.offsetAndRotation(-2.1465F, 11.5F, 0.8891F, 0.0F, 0.7854F, 0.0F));
        right_leg.addOrReplaceChild("right_leg_r2", CubeListBuilder.create().texOffs(17, 0).mirror().addBox(-0.3536F, -1.5F, -3.8891F, 0.7071F, 3.0F, 7.7782F).mirror(false), PartPose.offsetAndRotation(0.0F, 11.5F, 0.0F, 0.0F, 2.3562F, 0.0F));
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(39, 11).mirror().addBox(-2.5F, 10.0F, -3.0F, 5.0F, 3.0F, 6.0F).mirror(false).texOffs(22, 22).mirror().addBox(-3.0F, 10.0F, -2.5F, 6.0F, 3.0F, 5.0F).mirror(false), PartPose.ZERO);
        // Uses the right side's pivot with X negated and negated yaw angles, though this box's X
        // offset differs from its right-hand counterpart's.
        left_leg.addOrReplaceChild("left_leg_r1", CubeListBuilder.create().texOffs(34, 0).mirror().addBox(-2.5F, -1.5F, -3.0F, 0.7071F, 3.0F, 7.7782F).mirror(false), PartPose.offsetAndRotation(2.1465F, 11.5F, 0.8891F, 0.0F, -0.7854F, 0.0F));
        left_leg.addOrReplaceChild("left_leg_r2", CubeListBuilder.create().texOffs(0, 11).mirror().addBox(-0.3536F, -1.5F, -3.8891F, 0.7071F, 3.0F, 7.7782F).mirror(false), PartPose.offsetAndRotation(0.0F, 11.5F, 0.0F, 0.0F, -2.3562F, 0.0F));
        return mesh;
    }
}
