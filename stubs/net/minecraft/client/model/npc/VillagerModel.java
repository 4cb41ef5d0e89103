// Stand-in for Minecraft's class VillagerModel: the villager model.
package net.minecraft.client.model.npc;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;

public class VillagerModel extends EntityModel<VillagerRenderState> {
    public VillagerModel(ModelPart root) {
        super(root);
    }
}
