package com.renrito.exfilcraft.client.armorskin;

import com.renrito.exfilcraft.client.ArmorCosmeticRenderState;
import com.renrito.exfilcraft.client.StealthRenderState;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Cosmetic overlay: a second set of armor models, skinned per piece, drawn over the wearer.
 *
 * Each piece draws only while its real slot holds an item (so it never floats in midair), or during a cosmetic
 * preview where the slot may look empty. Hidden while invisible.
 */
public class ArmorSkinLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {

    private final Map<String, Map<EquipmentSlot, ArmorSkinModel>> models;

    public ArmorSkinLayer(RenderLayerParent<S, M> parent, Map<String, Map<EquipmentSlot, ArmorSkinModel>> models) {
        super(parent);
        this.models = models;
    }

    /** The cosmetic skin this slot should render for this state, or null for none. */
    public static @Nullable String shownSkin(HumanoidRenderState state, EquipmentSlot slot) {
        // Render states without the cosmetics holder never show a skin.
        if (!(state instanceof ArmorCosmeticRenderState holder)) return null;
        ArmorCosmeticsData cosmetics = holder.exfilcraft$getArmorCosmetics();
        if (cosmetics == null || cosmetics.isEmpty()) return null;
        // A preview skips the empty-slot check, so a piece can show on a bare slot. Outside a
        // preview, an empty real slot hides that piece.
        if (!holder.exfilcraft$isCosmeticPreview() && equipment(state, slot).isEmpty()) return null;
        return cosmetics.get(slot);
    }

    /**
     * Slots other than the four armor slots map to EMPTY, so they get no skin outside a preview.
     */
    private static ItemStack equipment(HumanoidRenderState state, EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> state.headEquipment;
            case CHEST -> state.chestEquipment;
            case LEGS -> state.legsEquipment;
            case FEET -> state.feetEquipment;
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, S state, float yRot, float xRot) {
        // Invisibility hides all four pieces together. Partial visibility is handled later through
        // the stealth alpha.
        if (state.isInvisible) return;
        draw(poseStack, submitNodeCollector, packedLight, state, EquipmentSlot.HEAD);
        draw(poseStack, submitNodeCollector, packedLight, state, EquipmentSlot.CHEST);
        draw(poseStack, submitNodeCollector, packedLight, state, EquipmentSlot.LEGS);
        draw(poseStack, submitNodeCollector, packedLight, state, EquipmentSlot.FEET);
    }

    private void draw(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state, EquipmentSlot slot) {
        String skinId = shownSkin(state, slot);
        if (skinId == null) return;

        Map<EquipmentSlot, ArmorSkinModel> perSlot = models.get(skinId);
        if (perSlot == null) return; // an id with no registered set: fail soft, skip the piece
        ArmorSkinModel model = perSlot.get(slot);
        if (model == null) return;
        // The parent's current pose is copied onto each piece before it is submitted, so the skin
        // follows the wearer's animation.
        model.poseFrom(getParentModel());
        float alpha = StealthRenderState.alphaOf(state); // the suit fades along with the wearer's stealth alpha
        // Full alpha uses the cutout type with opaque white. Anything below 1 switches to the
        // translucent type with ARGB.white(alpha); for example, alpha 0.5 draws the piece at half
        // opacity.
        collector.order(0).submitModel(model, state, poseStack,
                alpha >= 1.0F ? RenderTypes.armorCutoutNoCull(model.texture()) : RenderTypes.armorTranslucent(model.texture()),
                packedLight, OverlayTexture.NO_OVERLAY, alpha >= 1.0F ? 0xFFFFFFFF : ARGB.white(alpha),
                null, state.outlineColor, null);
    }
}
