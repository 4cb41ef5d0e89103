// Stand-in for Minecraft's class SkeletonModel: the skeleton model.
package net.minecraft.client.model.monster.skeleton;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.SkeletonRenderState;

public class SkeletonModel<S extends SkeletonRenderState> extends HumanoidModel<S> {
    public SkeletonModel(ModelPart root) {
        super(root);
    }
}
