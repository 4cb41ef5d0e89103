// Stand-in for Minecraft's class BoatModel: the boat model.
package net.minecraft.client.model.object.boat;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class BoatModel extends EntityModel<EntityRenderState> {
    public BoatModel(ModelPart root) {
        super(root);
    }

    /**
     * Both layers here have empty meshes; Minecraft's define the hull, the paddles and, for the
     * chest boat, the chest.
     */
    public static LayerDefinition createBoatModel() {
        return LayerDefinition.create(new MeshDefinition(), 128, 64);
    }

    public static LayerDefinition createChestBoatModel() {
        return LayerDefinition.create(new MeshDefinition(), 128, 128);
    }
}
