// Stand-in for Minecraft's class IllagerRenderer: the base renderer of illagers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.world.entity.monster.illager.AbstractIllager;

public abstract class IllagerRenderer<T extends AbstractIllager, S extends IllagerRenderState>
        extends MobRenderer<T, S, IllagerModel<S>> {
    /**
     * No custom head layer is added here, unlike Minecraft's IllagerRenderer.
     */
    protected IllagerRenderer(EntityRendererProvider.Context context, IllagerModel<S> model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.armPose = entity.getArmPose();
    }
}
