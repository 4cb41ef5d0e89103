/*
 * Draws the Firecaller with the vanilla evoker illager model and a fixed mod texture, and adds a
 * held-item layer so whatever it carries is visible. The constructor builds the model, and each
 * frame the game asks for a render state and then the texture for it.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.FirecallerEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;

/** Humanoid rendering for the Firecaller. */
public class FirecallerRenderer
        extends IllagerRenderer<FirecallerEntity, IllagerRenderState> {

    private static final float SHADOW_RADIUS = 0.5F;
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/firecaller.png");

    public FirecallerRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the evoker's model layer, and the shadow radius is given in
        // blocks.
        super(context, new IllagerModel(context.bakeLayer(ModelLayers.EVOKER)), SHADOW_RADIUS);
        addLayer(new ItemInHandLayer(this));
    }

    @Override
    public Identifier getTextureLocation(IllagerRenderState state) {
        return TEXTURE;
    }

    @Override
    public IllagerRenderState createRenderState() {
        return new IllagerRenderState();
    }
}
