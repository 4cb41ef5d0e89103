/*
 * Renders the Enforcer with the vindicator mesh inside EnforcerModel, a fixed texture, held-item
 * and armor layers; each frame the game creates or reuses an EnforcerRenderState,
 * extractRenderState fills it, and the model poses from it.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.EnforcerEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.Identifier;

/** {@link EnforcerModel} bakes the vindicator's mesh, so no model layer of its own. */
public class EnforcerRenderer extends IllagerRenderer<EnforcerEntity, EnforcerRenderState> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/enforcer.png");

    public EnforcerRenderer(EntityRendererProvider.Context context) {
        super(context, new EnforcerModel(context.bakeLayer(ModelLayers.VINDICATOR)), 0.5F); // 0.5F shadow radius
        this.addLayer(new ItemInHandLayer(this)); // renders the held item
        // Armor is drawn from separate outer and inner baked meshes.
        this.addLayer(new IllagerArmorLayer<>(this, context.bakeLayer(IllagerArmorLayer.ARMOR_OUTER), context.bakeLayer(IllagerArmorLayer.ARMOR_INNER)));
    }

    @Override
    public Identifier getTextureLocation(EnforcerRenderState state) {
        return TEXTURE;
    }

    @Override
    public EnforcerRenderState createRenderState() {
        return new EnforcerRenderState();
    }

    @Override
    public void extractRenderState(EnforcerEntity entity, EnforcerRenderState state, float partialTick) {
        // The parent call fills the arm pose, main arm and held item the model checks before
        // winding up.
        super.extractRenderState(entity, state, partialTick);
        // The model lifts the throwing arm by 45° times this value, so 0.5 gives 22.5°.
        state.chargingProgress = entity.getChargingProgress(partialTick);
    }
}
