/*
 * Draws Archevoker entities with the vanilla evoker renderer, model and animation state, swapping
 * only the skin for one exfilcraft texture, the same for every render state.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.ArchevokerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EvokerRenderer;
import net.minecraft.client.renderer.entity.state.EvokerRenderState;
import net.minecraft.resources.Identifier;

public class ArchevokerRenderer extends EvokerRenderer<ArchevokerEntity> {

    private static final Identifier TEXTURE =
        Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/archevoker.png");

    public ArchevokerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(EvokerRenderState state) {
        return TEXTURE;
    }
}
