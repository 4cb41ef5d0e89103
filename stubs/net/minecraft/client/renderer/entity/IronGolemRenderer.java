// Stand-in for Minecraft's class IronGolemRenderer: the iron golem renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.IronGolem;

/**
 * No crackiness or flower layer is added, though Minecraft's IronGolemRenderer adds both.
 */
public class IronGolemRenderer extends MobRenderer<IronGolem, IronGolemRenderState, EntityModel<IronGolemRenderState>> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/iron_golem/iron_golem.png");

    public IronGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new Body(context.bakeLayer(
                new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", "iron_golem"), "main"))), 0.7F);
    }

    @Override
    public IronGolemRenderState createRenderState() {
        return new IronGolemRenderState();
    }

    @Override
    public Identifier getTextureLocation(IronGolemRenderState state) {
        return TEXTURE;
    }

    private static final class Body extends EntityModel<IronGolemRenderState> {
        Body(ModelPart root) {
            super(root);
        }
    }
}
