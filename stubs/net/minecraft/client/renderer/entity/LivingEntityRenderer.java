// Stand-in for Minecraft's class LivingEntityRenderer: a living entity's renderer with its model and layers.
package net.minecraft.client.renderer.entity;

import com.renrito.exfilcraft.mixin.client.LivingEntityRendererLayersAccessor;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import org.jspecify.annotations.Nullable;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M>,
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        LivingEntityRendererLayersAccessor {
    protected M model;
    protected final ItemModelResolver itemModelResolver;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    /**
     * Fills only these four fields; Minecraft's extraction also fills invisibility, the red hurt
     * overlay and more, so those keep their defaults here.
     */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.getXRot();
        state.isBaby = entity.isBaby();
    }

    /** Poses the model from the state and lets each layer submit (nothing is drawn). */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        scale(state, poseStack);
        model.setupAnim(state);
        // forceTransparent is always false here; Minecraft passes true when the body is hidden but
        // the player may still see the entity.
        RenderType type = getRenderType(state, !state.isInvisible, false, state.appearsGlowing());
        if (type != null) {
            collector.submitModel(model, state, poseStack, type, state.lightCoords, getOverlayCoords(state, 0.0F),
                    getModelTint(state), null, state.outlineColor, null);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    protected int getModelTint(S state) {
        return -1;
    }

    protected @Nullable RenderType getRenderType(S state, boolean isBodyVisible, boolean forceTransparent,
                                                 boolean appearGlowing) {
        Identifier texture = getTextureLocation(state);
        if (forceTransparent) return net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(texture);
        if (isBodyVisible) return model.renderType(texture);
        return appearGlowing ? net.minecraft.client.renderer.rendertype.RenderTypes.outline(texture) : null;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<RenderLayer<?, ?>> getLayers() {
        return (List) layers;
    }
}
