// Stand-in for Minecraft's class BreezeModel: the breeze model.
package net.minecraft.client.model.monster.breeze;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class BreezeModel extends EntityModel<LivingEntityRenderState> {
    public BreezeModel(ModelPart root) {
        super(root);
    }
}
