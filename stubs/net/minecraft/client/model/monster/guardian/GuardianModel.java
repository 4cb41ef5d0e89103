// Stand-in for Minecraft's class GuardianModel: the guardian model.
package net.minecraft.client.model.monster.guardian;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.GuardianRenderState;

public class GuardianModel extends EntityModel<GuardianRenderState> {
    public GuardianModel(ModelPart root) {
        super(root);
    }
}
