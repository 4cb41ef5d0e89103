/*
 * Draws the spectral bolt through the vanilla arrow renderer, which handles its geometry and
 * orientation. This class supplies only a fixed texture and a plain arrow render state.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.SpectralBoltEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;

public class SpectralBoltRenderer extends ArrowRenderer<SpectralBoltEntity, ArrowRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/projectiles/bolt_spectral.png");

    public SpectralBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Overrides the arrow renderer's texture method and returns the same texture for every state.
     */
    protected Identifier getTextureLocation(ArrowRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public ArrowRenderState createRenderState() {
        return new ArrowRenderState();
    }
}
