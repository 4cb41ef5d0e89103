// Stand-in for Minecraft's class EnderDragonModel: the ender dragon model.
package net.minecraft.client.model.monster.dragon;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

public class EnderDragonModel extends EntityModel<EnderDragonRenderState> {
    public EnderDragonModel(ModelPart root) {
        super(root);
    }
}
