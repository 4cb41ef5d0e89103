/*
 * Renders the echo bolt projectile through the arrow renderer, choosing between a plain texture
 * and a tipped texture. Each frame, extractRenderState sets isTipped from the entity's color, and
 * getTextureLocation reads only that flag.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.EchoBoltEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.TippableArrowRenderState;
import net.minecraft.resources.Identifier;

/**
 * Uses TippableArrowRenderState for its isTipped flag, which is the only state this renderer adds.
 */
public class EchoBoltRenderer extends ArrowRenderer<EchoBoltEntity, TippableArrowRenderState> {

    private static final Identifier PLAIN =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/projectiles/bolt.png");
    private static final Identifier TIPPED =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/projectiles/bolt_tipped.png");

    public EchoBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected Identifier getTextureLocation(TippableArrowRenderState state) {
        return state.isTipped ? TIPPED : PLAIN;
    }

    @Override
    public TippableArrowRenderState createRenderState() {
        return new TippableArrowRenderState();
    }

    @Override
    public void extractRenderState(EchoBoltEntity entity, TippableArrowRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Any color above zero counts as tipped; zero or a negative value draws the plain bolt.
        state.isTipped = entity.getColor() > 0;
    }
}
