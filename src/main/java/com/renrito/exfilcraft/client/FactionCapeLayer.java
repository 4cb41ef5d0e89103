package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.item.CapeItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Player cape rendering via {@link FactionCapeModel}.
 *
 * The equipped cape item decides which texture is drawn.
 */
public class FactionCapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * A single FactionCapeModel, baked once and reused for every player.
     */
    private final HumanoidModel<AvatarRenderState> model;
    /** Resolves a chest item's client equipment assets for the layer checks. */
    private final EquipmentAssetManager equipmentAssets;

    public FactionCapeLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet models,
                            EquipmentAssetManager equipmentAssets) {
        super(parent);
        this.model = new FactionCapeModel(models.bakeLayer(FactionCapeModel.FACTION_CAPE_LAYER));
        this.equipmentAssets = equipmentAssets;
    }

    private static Identifier textureFor(CapeItem cape) {
        return Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/cape/" + cape.textureName() + ".png");
    }

    /** True if the chest item's equippable asset renders anything on the given layer. */
    private boolean hasLayer(ItemStack chestplate, net.minecraft.client.resources.model.EquipmentClientInfo.LayerType type) {
        // With no equippable or no asset id, there is nothing to draw on any layer.
        Equippable equippable = chestplate.get(DataComponents.EQUIPPABLE);
        if (equippable == null || equippable.assetId().isEmpty()) return false;
        return !equipmentAssets.get(equippable.assetId().get()).getLayers(type).isEmpty();
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int lightCoords,
                       AvatarRenderState state, float yRot, float xRot) {
        // Respects invisibility and the player's own cape toggle.
        if (state.isInvisible || !state.showCape) return;
        // The state must implement CapeRenderState, or this cast throws a ClassCastException.
        ItemStack cape = ((CapeRenderState) state).exfilcraft$getCape();
        // An empty stack or an item that is not a cape draws nothing.
        if (!(cape.getItem() instanceof CapeItem capeItem)) return;

        // Chest items with a wings layer hide the cape.
        if (hasLayer(state.chestEquipment, net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.WINGS)) return;

        poseStack.pushPose();
        // Shift the cape up and back when the chest item draws a humanoid layer over the body.
        if (hasLayer(state.chestEquipment, net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.HUMANOID)) {
            // The shift is about 0.85 px up and 1.1 px back in model pixels (÷16).
            poseStack.translate(0.0F, -0.053125F, 0.06875F);
        }
        // Fully opaque capes use the solid render type; partially stealthed ones go translucent.
        Identifier texture = textureFor(capeItem);
        // The solid render type ignores alpha, so it is used only at full opacity.
        float alpha = StealthRenderState.alphaOf(state);
        nodeCollector.submitModel(model, state, poseStack,
            alpha >= 1.0F ? RenderTypes.entitySolid(texture) : RenderTypes.entityTranslucent(texture),
            lightCoords, OverlayTexture.NO_OVERLAY, alpha >= 1.0F ? 0xFFFFFFFF : ARGB.white(alpha),
            null, state.outlineColor, null);
        // Balances the push, including the optional humanoid-layer shift.
        poseStack.popPose();
    }
}
