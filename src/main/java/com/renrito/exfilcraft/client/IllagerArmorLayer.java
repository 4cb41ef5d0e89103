/*
 * Draws helmets, chestplates, leggings and boots on illagers using two humanoid armour meshes. For
 * each worn piece, submit resolves a texture from the item's equippable asset, picks the inner
 * mesh for leggings and the outer mesh otherwise, shows only the parts that slot covers, and
 * copies the pose of the illager's parts with the same names. Both meshes are shared across pieces
 * and entities, so visibility and pose are set afresh before each submission.
 */
package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

import org.jspecify.annotations.Nullable;

/**
 * Draws the armour an illager wears. Illager models have no armour of their own, so the pieces are
 * humanoid armour meshes posed from the illager's head, body, arms and legs.
 */
public class IllagerArmorLayer<S extends IllagerRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /**
     * Layer key for createOuterLayer.
     */
    public static final ModelLayerLocation ARMOR_OUTER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "illager_armor"), "outer");
    /**
     * Layer key for createInnerLayer.
     */
    public static final ModelLayerLocation ARMOR_INNER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "illager_armor"), "inner");

    /**
     * Part names of the humanoid armour mesh; poseFrom copies only those the illager model also
     * has.
     */
    private static final String[] PARTS = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    private final ArmorModel outer;
    private final ArmorModel inner;

    public IllagerArmorLayer(RenderLayerParent<S, M> parent, ModelPart outer, ModelPart inner) {
        super(parent);
        this.outer = new ArmorModel(outer);
        this.inner = new ArmorModel(inner);
    }

    /** Helmet, chestplate and boots: the humanoid armour mesh grown by one pixel. */
    public static LayerDefinition createOuterLayer() {
        // The deformation of 1.0 grows every box by one unit on each side; the 0.0 is the mesh's Y
        // offset.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
    }

    /** Leggings: grown by half a pixel, so they sit under the chestplate. */
    public static LayerDefinition createInnerLayer() {
        // The thinner 0.5 shell sits inside the 1.0 one, so the leggings stay under a chestplate.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state,
                       float yRot, float xRot) {
        // An invisible illager shows no armour.
        if (state.isInvisible) return;
        // The illager's own parts, already posed for this frame, are the source for poseFrom.
        ModelPart source = getParentModel().root();
        // Each slot is tried on its own; empty stacks and those with no look for the slot fall out
        // in textureOf.
        submitPiece(poseStack, collector, lightCoords, state, source, state.headEquipment, EquipmentSlot.HEAD);
        submitPiece(poseStack, collector, lightCoords, state, source, state.chestEquipment, EquipmentSlot.CHEST);
        submitPiece(poseStack, collector, lightCoords, state, source, state.legsEquipment, EquipmentSlot.LEGS);
        submitPiece(poseStack, collector, lightCoords, state, source, state.feetEquipment, EquipmentSlot.FEET);
    }

    private void submitPiece(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state,
                             ModelPart source, ItemStack stack, EquipmentSlot slot) {
        Identifier texture = textureOf(stack, slot);
        // A null texture means the piece has no humanoid look for this slot, so nothing is queued.
        if (texture == null) return;
        // Leggings go on the inner mesh; the other three slots use the outer one.
        ArmorModel model = slot == EquipmentSlot.LEGS ? inner : outer;
        model.show(slot);
        model.poseFrom(source);
        // The render type is built from this piece's texture, the same kind the model's
        // constructor was given.
        collector.submitModel(model, state, poseStack, RenderTypes.armorCutoutNoCull(texture), lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor, null);
    }

    /** The humanoid equipment texture of a worn piece, or null when it has no look for that slot. */
    private static @Nullable Identifier textureOf(ItemStack stack, EquipmentSlot slot) {
        if (stack.isEmpty()) return null;
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // The item must be equippable in exactly this slot, so a helmet that sits in the chest
        // slot, for example, is skipped.
        if (equippable == null || equippable.slot() != slot || equippable.assetId().isEmpty()) return null;
        Identifier asset = equippable.assetId().get().identifier();
        // For example, an asset minecraft:iron gives
        // minecraft:textures/entity/equipment/humanoid/iron.png, or humanoid_leggings/iron.png in
        // the legs slot.
        String folder = slot == EquipmentSlot.LEGS ? "humanoid_leggings" : "humanoid";
        return Identifier.fromNamespaceAndPath(asset.getNamespace(),
                "textures/entity/equipment/" + folder + "/" + asset.getPath() + ".png");
    }

    /** Humanoid armour parts that take their pose from the illager's matching parts. */
    private static final class ArmorModel extends EntityModel<IllagerRenderState> {
        private final ModelPart head;
        private final ModelPart body;
        private final ModelPart rightArm;
        private final ModelPart leftArm;
        private final ModelPart rightLeg;
        private final ModelPart leftLeg;

        ArmorModel(ModelPart root) {
            // The default render type is the armour cutout, matching what submitPiece passes.
            super(root, RenderTypes::armorCutoutNoCull);
            this.head = root.getChild("head");
            this.body = root.getChild("body");
            this.rightArm = root.getChild("right_arm");
            this.leftArm = root.getChild("left_arm");
            this.rightLeg = root.getChild("right_leg");
            this.leftLeg = root.getChild("left_leg");
        }

        /** Only the parts the slot covers are drawn. */
        void show(EquipmentSlot slot) {
            head.visible = slot == EquipmentSlot.HEAD;
            // The body shows for chestplates and leggings, since leggings cover the waist; the
            // legs show for leggings and boots.
            body.visible = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
            rightArm.visible = slot == EquipmentSlot.CHEST;
            leftArm.visible = slot == EquipmentSlot.CHEST;
            rightLeg.visible = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
            leftLeg.visible = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
        }

        void poseFrom(ModelPart illager) {
            for (String name : PARTS) {
                // hasChild skips names the illager model lacks, and copyFrom carries the pose over
                // so the armour moves with the illager.
                if (illager.hasChild(name)) root().getChild(name).copyFrom(illager.getChild(name));
            }
        }

        @Override
        public void setupAnim(IllagerRenderState state) {
            // Posed from the illager in poseFrom; resetting here would undo that.
        }
    }
}
