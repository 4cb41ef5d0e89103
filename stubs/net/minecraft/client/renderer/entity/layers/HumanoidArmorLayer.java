// Stand-in for Minecraft's class HumanoidArmorLayer: draws the armour a humanoid wears.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends RenderLayer<S, M> {
    private final ArmorModelSet<A> modelSet;
    private final ArmorModelSet<A> babyModelSet;
    private final EquipmentLayerRenderer equipmentRenderer;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> modelSet,
                              EquipmentLayerRenderer equipmentRenderer) {
        this(renderer, modelSet, modelSet, equipmentRenderer);
    }

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> modelSet,
                              ArmorModelSet<A> babyModelSet, EquipmentLayerRenderer equipmentRenderer) {
        super(renderer);
        this.modelSet = modelSet;
        this.babyModelSet = babyModelSet;
        this.equipmentRenderer = equipmentRenderer;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
                       float xRot) {
        renderArmorPiece(poseStack, collector, state.chestEquipment, EquipmentSlot.CHEST, lightCoords, state);
        renderArmorPiece(poseStack, collector, state.legsEquipment, EquipmentSlot.LEGS, lightCoords, state);
        renderArmorPiece(poseStack, collector, state.feetEquipment, EquipmentSlot.FEET, lightCoords, state);
        renderArmorPiece(poseStack, collector, state.headEquipment, EquipmentSlot.HEAD, lightCoords, state);
    }

    /**
     * Empty in this stub, so no armour is drawn; Minecraft's version renders the equippable asset
     * through the equipment renderer and uses the baby model set for baby entities.
     */
    private void renderArmorPiece(PoseStack poseStack, SubmitNodeCollector collector, ItemStack stack,
                                  EquipmentSlot slot, int lightCoords, S state) {
    }
}
