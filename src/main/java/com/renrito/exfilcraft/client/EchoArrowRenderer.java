/*
 * Renders echo arrows through the arrow renderer and picks the plain or tipped arrow texture.
 * extractRenderState sets a tipped flag from the entity's colour each frame, and
 * getTextureLocation reads that flag when drawing.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.EchoArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.TippableArrowRenderState;
import net.minecraft.resources.Identifier;

/**
 * Draws the echo arrow with the arrow textures, tipped while it carries an effect colour.
 */
public class EchoArrowRenderer extends ArrowRenderer<EchoArrowEntity, TippableArrowRenderState> {
    private static final Identifier PLAIN =
            Identifier.withDefaultNamespace("textures/entity/projectiles/arrow.png");
    private static final Identifier TIPPED =
            Identifier.withDefaultNamespace("textures/entity/projectiles/tipped_arrow.png");

    public EchoArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected Identifier getTextureLocation(TippableArrowRenderState state) {
        // isTipped is whatever extractRenderState last set for this arrow.
        return state.isTipped ? TIPPED : PLAIN;
    }

    @Override
    public TippableArrowRenderState createRenderState() {
        return new TippableArrowRenderState();
    }

    @Override
    public void extractRenderState(EchoArrowEntity entity, TippableArrowRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Only a colour above zero counts as tipped, so 0 or a negative value such as -1 gives the
        // plain texture.
        state.isTipped = entity.getColor() > 0;
    }
}
