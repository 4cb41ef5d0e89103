/*
 * Renders the trophyhunter with the piglin model layers, one fixed texture and an extra hoglin
 * skull layer. While the entity reports shield use, an arm holding a blocking item is drawn in the
 * block pose.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.TrophyhunterEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PiglinRenderer;
import net.minecraft.client.renderer.entity.state.PiglinRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.item.ItemStack;

public class TrophyhunterRenderer extends PiglinRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "exfilcraft", "textures/entity/trophyhunter.png");

    public TrophyhunterRenderer(EntityRendererProvider.Context context) {
        // Adult, baby and armor piglin layers are passed, so the body and armor use the piglin
        // model shapes.
        super(context,
            ModelLayers.PIGLIN,
            ModelLayers.PIGLIN_BABY,
            ModelLayers.PIGLIN_ARMOR,
            ModelLayers.PIGLIN_BABY_ARMOR
        );

        // Hoglin skull layer on top of the piglin body.
        this.addLayer(new HoglinSkullLayer(this, context.getModelSet(), context.getEquipmentAssets()));
    }

    @Override
    public Identifier getTextureLocation(PiglinRenderState state) {
        // The same texture is returned for every render state.
        return TEXTURE;
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(AbstractPiglin entity, HumanoidArm armSide) {
        // Only the arm whose held item has the BLOCKS_ATTACKS component is raised; the other arm,
        // or any arm when no shield is in use, keeps the piglin pose from super.
        if (entity instanceof TrophyhunterEntity trophyhunter
                && trophyhunter.isUsingShield()) {
            ItemStack stack = entity.getItemHeldByArm(armSide);
            if (stack.has(DataComponents.BLOCKS_ATTACKS)) {
                return HumanoidModel.ArmPose.BLOCK;
            }
        }
        return super.getArmPose(entity, armSide);
    }
}
