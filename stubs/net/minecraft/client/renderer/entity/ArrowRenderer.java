// Stand-in for Minecraft's class ArrowRenderer: the base renderer of arrows.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

public abstract class ArrowRenderer<T extends AbstractArrow, S extends ArrowRenderState> extends EntityRenderer<T, S> {
    public ArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Copies the current rotations without partialTick interpolation, unlike Minecraft, which
     * interpolates them.
     */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.xRot = entity.getXRot();
        state.yRot = entity.getYRot();
    }

    protected abstract Identifier getTextureLocation(S state);
}
