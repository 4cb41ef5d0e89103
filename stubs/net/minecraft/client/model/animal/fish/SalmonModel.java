// Stand-in for Minecraft's class SalmonModel: the salmon model.
package net.minecraft.client.model.animal.fish;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class SalmonModel extends EntityModel<LivingEntityRenderState> {
    public SalmonModel(ModelPart root) {
        super(root);
    }

    /**
     * Empty mesh here; Minecraft's defines the salmon's body, head and fins.
     */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }
}
