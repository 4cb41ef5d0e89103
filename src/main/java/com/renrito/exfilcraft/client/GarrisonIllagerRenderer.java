/*
 * Renders any illager type with a vanilla illager model chosen by the caller and a texture from
 * the mod's entity texture folder, plus a held-item layer. Each garrison role gets its own
 * instance by passing a different model layer and texture path.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.illager.AbstractIllager;

/**
 * Shared illager renderer for the garrison roles.
 * Reuses vanilla illager models with mod-local textures.
 */
public class GarrisonIllagerRenderer<T extends AbstractIllager>
        extends IllagerRenderer<T, IllagerRenderState> {

    private static final float SHADOW_RADIUS = 0.5F;
    private final Identifier texture;

    public GarrisonIllagerRenderer(
            EntityRendererProvider.Context context,
            ModelLayerLocation layer,
            String texturePath) {
        super(context, new IllagerModel(context.bakeLayer(layer)), SHADOW_RADIUS);
        addLayer(new ItemInHandLayer(this));
        // texturePath is a bare name: "x" becomes exfilcraft:textures/entity/x.png, so callers
        // leave out both the folder and the extension.
        this.texture = Identifier.fromNamespaceAndPath(
                "exfilcraft", "textures/entity/" + texturePath + ".png");
    }

    @Override
    public Identifier getTextureLocation(IllagerRenderState state) {
        return texture;
    }

    @Override
    public IllagerRenderState createRenderState() {
        return new IllagerRenderState();
    }
}
