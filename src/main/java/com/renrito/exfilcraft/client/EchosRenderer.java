/*
 * Draws the echos mob with the vanilla zombie model and its own texture, using translucent render
 * types instead of the usual solid ones. extractRenderState fills the zombie state from the
 * entity, taking aggression from it and holding the converting flag off. getRenderType then picks
 * the render type from the visibility flags the base renderer passes in.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.EchosEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.zombie.ZombieModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Plain zombie model in a translucent, ghostly skin. */
public class EchosRenderer extends HumanoidMobRenderer<EchosEntity, ZombieRenderState, ZombieModel<ZombieRenderState>> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/echos.png");

    public EchosRenderer(EntityRendererProvider.Context context) {
        super(context, new ZombieModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
        // Hide the hat layer.
        this.model.hat.visible = false;
    }

    @Override
    public ZombieRenderState createRenderState() {
        return new ZombieRenderState();
    }

    @Override
    public void extractRenderState(EchosEntity entity, ZombieRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.isAggressive = entity.isAggressive();
        // Held false, so the zombie-conversion effect driven by this flag never shows for this
        // mob.
        state.isConverting = false;
    }

    @Override
    public Identifier getTextureLocation(ZombieRenderState state) {
        return TEXTURE;
    }

    @Override
    protected RenderType getRenderType(ZombieRenderState state, boolean isBodyVisible,
                                       boolean forceTransparent, boolean appearGlowing) {
        Identifier texture = getTextureLocation(state);
        // forceTransparent is checked first, so it wins even when the body is also visible.
        if (forceTransparent) {
            return RenderTypes.entityTranslucentCullItemTarget(texture);
        }
        if (isBodyVisible) {
            // A visible body still uses a translucent type, so the texture's alpha comes through
            // as the ghostly look.
            return RenderTypes.entityTranslucent(texture);
        }
        // Neither visible nor forced transparent: the mob gets an outline only when glowing;
        // otherwise this returns null, as the base renderer does for a hidden body.
        return appearGlowing ? RenderTypes.outline(texture) : null;
    }
}
