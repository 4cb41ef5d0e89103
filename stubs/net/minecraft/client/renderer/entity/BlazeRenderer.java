// Stand-in for Minecraft's class BlazeRenderer: the blaze renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * No getBlockLightLevel override here, so the base value of 0 applies; Minecraft's BlazeRenderer
 * gives full block light.
 */
public class BlazeRenderer extends MobRenderer<Mob, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/blaze.png");

    public BlazeRenderer(EntityRendererProvider.Context context) {
        super(context, new Body(context.bakeLayer(
                new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", "blaze"), "main"))), 0.5F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }

    private static final class Body extends EntityModel<LivingEntityRenderState> {
        Body(ModelPart root) {
            super(root);
        }
    }
}
