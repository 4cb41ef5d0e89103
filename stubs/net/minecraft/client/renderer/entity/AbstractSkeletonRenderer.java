// Stand-in for Minecraft's class AbstractSkeletonRenderer: the base renderer of skeletons.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.monster.skeleton.SkeletonModel;
import net.minecraft.client.renderer.entity.state.SkeletonRenderState;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;

public abstract class AbstractSkeletonRenderer<T extends AbstractSkeleton, S extends SkeletonRenderState>
        extends HumanoidMobRenderer<T, S, SkeletonModel<S>> {
    /**
     * armorLayer is ignored in this stub; Minecraft's renderer builds an armour layer from it.
     */
    public AbstractSkeletonRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer,
                                    ModelLayerLocation armorLayer) {
        this(context, new SkeletonModel<>(context.bakeLayer(layer)));
    }

    protected AbstractSkeletonRenderer(EntityRendererProvider.Context context, SkeletonModel<S> model) {
        super(context, model, 0.5F);
    }
}
