// Stand-in for Minecraft's class EvokerFangsModel: the evoker fangs' base and jaws.
package net.minecraft.client.model.effects;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EvokerFangsRenderState;

public class EvokerFangsModel extends EntityModel<EvokerFangsRenderState> {
    public EvokerFangsModel(ModelPart root) {
        super(root);
    }
}
