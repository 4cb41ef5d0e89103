/*
 * Draws a hoglin skull over a piglin-state wearer's head, through a small model that follows the
 * head's turn and crouch. The skull is skipped when the wearer is invisible or when the item on
 * its head has a humanoid equipment look, so the two never overlap.
 */
package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.PiglinRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The Trophyhunter's hoglin-skull helmet, worn over the piglin head. A worn helmet with a look of
 * its own replaces it.
 */
public class HoglinSkullLayer extends RenderLayer<PiglinRenderState, HumanoidModel<PiglinRenderState>> {
    /**
     * The constructor bakes this key from the model set; createSkullLayer supplies the definition
     * for it.
     */
    public static final ModelLayerLocation SKULL_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "hoglin_skull"), "main");
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/hoglin_skull.png");

    /**
     * One skull model per layer instance, reposed from each wearer's state before it is drawn.
     */
    private final SkullModel model;
    /**
     * Used to check whether the head item has a humanoid equipment look.
     */
    private final EquipmentAssetManager equipmentAssets;

    public HoglinSkullLayer(RenderLayerParent<PiglinRenderState, HumanoidModel<PiglinRenderState>> parent,
                            EntityModelSet models, EquipmentAssetManager equipmentAssets) {
        super(parent);
        this.model = new SkullModel(models.bakeLayer(SKULL_LAYER));
        this.equipmentAssets = equipmentAssets;
    }

    /** The skull, worn on the head, on a 64×64 sheet. */
    public static LayerDefinition createSkullLayer() {
        // Blank placeholder: the skull mesh is art the code does not hold, so the part carries no boxes.
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, PiglinRenderState state,
                       float yRot, float xRot) {
        // Either case draws nothing at all.
        if (state.isInvisible || wearsHelmetLook(state)) return;
        // order(1) puts the skull in a later submission order than the default of 0, so it sits
        // over the head.
        collector.order(1).submitModel(model, state, poseStack, model.renderType(TEXTURE), lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor, null);
    }

    private boolean wearsHelmetLook(PiglinRenderState state) {
        Equippable equippable = state.headEquipment.get(DataComponents.EQUIPPABLE);
        // Without an equippable component or an asset id, the head item never hides the skull.
        if (equippable == null || equippable.assetId().isEmpty()) return false;
        // An asset that has no humanoid layers leaves the skull shown.
        return !equipmentAssets.get(equippable.assetId().get()).getLayers(EquipmentClientInfo.LayerType.HUMANOID).isEmpty();
    }

    /** The skull, turned with the wearer's head. */
    private static final class SkullModel extends EntityModel<PiglinRenderState> {
        private final ModelPart head;

        SkullModel(ModelPart root) {
            super(root);
            this.head = root.getChild("head");
        }

        @Override
        public void setupAnim(PiglinRenderState state) {
            super.setupAnim(state);
            // Matches the wearer's head turn, converted from degrees to radians.
            head.yRot = state.yRot * Mth.DEG_TO_RAD;
            head.xRot = state.xRot * Mth.DEG_TO_RAD;
            // Sinks with a crouching wearer, as the head does.
            head.y = state.isCrouching ? 4.2F : 0.0F;
        }
    }
}
