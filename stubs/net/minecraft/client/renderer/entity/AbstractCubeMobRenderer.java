// Stand-in for Minecraft's class AbstractCubeMobRenderer: the base renderer of slime-like cube mobs.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.world.entity.Mob;

public abstract class AbstractCubeMobRenderer<T extends Mob, S extends SlimeRenderState, M extends EntityModel<? super S>>
        extends MobRenderer<T, S, M> {
    protected AbstractCubeMobRenderer(EntityRendererProvider.Context context, M model) {
        super(context, model, 0.25F);
    }

    @Override
    protected float getShadowRadius(S state) {
        return state.size * 0.25F;
    }
}
