// Stand-in for Minecraft's class CreeperRenderer: the creeper renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Creeper;

/**
 * No charged-creeper power layer and no swelling scale in this stub, though Minecraft's
 * CreeperRenderer has both.
 */
public class CreeperRenderer extends MobRenderer<Creeper, CreeperRenderState, EntityModel<CreeperRenderState>> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/entity/creeper/creeper.png");

    public CreeperRenderer(EntityRendererProvider.Context context) {
        super(context, new Body(context.bakeLayer(new net.minecraft.client.model.geom.ModelLayerLocation(
                Identifier.fromNamespaceAndPath("minecraft", "creeper"), "main"))), 0.5F);
    }

    @Override
    public CreeperRenderState createRenderState() {
        return new CreeperRenderState();
    }

    @Override
    public Identifier getTextureLocation(CreeperRenderState state) {
        return TEXTURE;
    }

    private static final class Body extends EntityModel<CreeperRenderState> {
        Body(ModelPart root) {
            super(root);
        }
    }
}
