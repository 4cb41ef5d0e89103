/*
 * Draws bolt projectiles with the arrow renderer's geometry and picks one of two textures from a
 * tipped flag that is copied off the entity each time render state is extracted.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.BoltEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.TippableArrowRenderState;
import net.minecraft.resources.Identifier;

public class BoltRenderer extends ArrowRenderer<BoltEntity, TippableArrowRenderState> {

    private static final Identifier PLAIN = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/projectiles/bolt.png");
    private static final Identifier TIPPED = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/projectiles/bolt_tipped.png");

    public BoltRenderer(EntityRendererProvider.Context context) {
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
    public void extractRenderState(BoltEntity entity, TippableArrowRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Any color above zero marks the bolt as tipped, while zero or a negative value such as -1
        // keeps the plain texture. The flag is set after the super call, so the base fields are
        // already filled.
        state.isTipped = entity.getColor() > 0;
    }
}
