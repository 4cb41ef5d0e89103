package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Armor meshes for the peasant armorskin, one {@link MeshDefinition} per equipment slot, on a
 * 128×128 sheet. Every mesh carries the six humanoid parts.
 */
public final class PeasantArmorMeshes {

    /**
     * Holds only static builders and is never instantiated.
     */
    private PeasantArmorMeshes() {}

    /** Build the mesh for one armor piece's slot. */
    public static MeshDefinition create(EquipmentSlot slot) {
        // Blank placeholder: the peasant geometry is art that the code does not hold, so every slot gets the empty parts.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head",      CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body",      CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_arm",  CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg",  CubeListBuilder.create(), PartPose.ZERO);
        return mesh;
    }
}
