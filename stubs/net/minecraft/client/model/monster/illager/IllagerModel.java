// Stand-in for Minecraft's class IllagerModel: the illager model.
package net.minecraft.client.model.monster.illager;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class IllagerModel<S extends IllagerRenderState> extends EntityModel<S> {
    public IllagerModel(ModelPart root) {
        super(root);
    }

    /**
     * Empty mesh here; Minecraft's defines the head, nose, body, arms and legs.
     */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }
}
