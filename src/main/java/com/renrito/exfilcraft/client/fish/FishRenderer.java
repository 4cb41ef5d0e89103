package com.renrito.exfilcraft.client.fish;

import com.renrito.exfilcraft.entity.fish.FishCatalog;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * Renders one catalog fish: the model its shape picks, baked from the fish's own layer, with the
 * texture named after the fish. Fish that flop lie on their side out of water.
 */
public class FishRenderer<T extends Mob> extends MobRenderer<T, LivingEntityRenderState, FishModel<LivingEntityRenderState>> {
    private final Identifier texture;
    private final boolean flops;

    public FishRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, FishCatalog.Shape shape,
                        boolean flops) {
        super(context, FishModels.model(shape).apply(context.bakeLayer(layer)), shadowFor(shape));
        // The layer is named after the fish id (exfilcraft:<id>), and so is the texture.
        this.texture = Identifier.fromNamespaceAndPath(layer.model().getNamespace(),
                "textures/entity/fish/" + layer.model().getPath() + ".png");
        this.flops = flops;
    }

    /** Rays cast a wider shadow than the other shapes. */
    private static float shadowFor(FishCatalog.Shape shape) {
        return switch (shape) {
            case ELECTRIC_RAY, STINGRAY -> 0.5F;
            case MANTA_RAY -> 0.7F;
            default -> 0.3F;
        };
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    protected void scale(LivingEntityRenderState state, PoseStack poseStack) {
        if (flops && !state.isInWater) {
            // Out of water the fish lies on its side.
            poseStack.translate(0.1F, 0.1F, -0.1F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
        }
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return texture;
    }
}
