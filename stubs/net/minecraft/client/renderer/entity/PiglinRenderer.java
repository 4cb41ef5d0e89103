// Stand-in for Minecraft's class PiglinRenderer: the piglin renderer (adult and baby models).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.state.PiglinRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;

public class PiglinRenderer extends HumanoidMobRenderer<AbstractPiglin, PiglinRenderState, HumanoidModel<PiglinRenderState>> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/piglin/piglin.png");

    /**
     * adultArmor and babyArmor go unused; Minecraft's PiglinRenderer builds an armour layer from
     * them.
     */
    public PiglinRenderer(EntityRendererProvider.Context context, ModelLayerLocation adult, ModelLayerLocation baby,
                          ModelLayerLocation adultArmor, ModelLayerLocation babyArmor) {
        super(context, new HumanoidModel<>(context.bakeLayer(adult)), new HumanoidModel<>(context.bakeLayer(baby)), 0.5F);
    }

    @Override
    public PiglinRenderState createRenderState() {
        return new PiglinRenderState();
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(AbstractPiglin mob, HumanoidArm arm) {
        return HumanoidModel.ArmPose.EMPTY;
    }

    @Override
    public Identifier getTextureLocation(PiglinRenderState state) {
        return TEXTURE;
    }
}
