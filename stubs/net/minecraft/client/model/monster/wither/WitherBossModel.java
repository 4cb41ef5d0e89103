// Stand-in for Minecraft's class WitherBossModel: the wither model.
package net.minecraft.client.model.monster.wither;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.WitherRenderState;

public class WitherBossModel extends EntityModel<WitherRenderState> {
    public WitherBossModel(ModelPart root) {
        super(root);
    }
}
