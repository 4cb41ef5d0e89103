package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.StuckInGround;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;

/**
 * Renders a thrown weapon with a per-tick spin. Two flight styles:
 * <ul>
 *   <li><b>Tumbling</b> ({@code flat == false}): rolls the model end-over-end
 *       along the throw direction - hatchet, dagger.</li>
 *   <li><b>Flat</b> ({@code flat == true}): lays the model flat (+90 degrees
 *       about X) and spins it about its vertical axis - the boomerang.</li>
 * </ul>
 * Once the projectile is stuck in the ground the spin is held at a fixed
 * angle.
 */
public class SpinningThrownRenderer<T extends Entity & ItemSupplier & StuckInGround> extends ThrownItemRenderer<T> {
    // Per-weapon render scale factors.
    public static final float HATCHET_SCALE = 1.45f;
    public static final float DAGGER_SCALE = 1.15f;
    public static final float BOOMERANG_SCALE = 1.35f;
    // Flying spin rates (degrees per tick).
    private static final float SPIN_PER_TICK = 90.0f;
    /**
     * At 20 ticks per second this is 800°/s, against 1800°/s for tumbling.
     */
    private static final float FLAT_SPIN_PER_TICK = 40.0f;

    private final float scale;
    private final boolean flat;

    /** Default tumbling flight style (hatchet, dagger). */
    public SpinningThrownRenderer(EntityRendererProvider.Context context, float scale) {
        this(context, scale, false);
    }

    /**
     * @param scale   render scale of the item model
     * @param flat    true for the flat spinning style (boomerang)
     */
    public SpinningThrownRenderer(EntityRendererProvider.Context context, float scale, boolean flat) {
        // The parent is given the scale as well, but submit replaces the parent's, so the scale is
        // applied again there.
        super(context, scale, false);
        this.scale = scale;
        this.flat = flat;
    }

    @Override
    public ThrownItemRenderState createRenderState() {
        return new SpinningThrownRenderState();
    }

    @Override
    public void extractRenderState(T entity, ThrownItemRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Relies on createRenderState always returning SpinningThrownRenderState.
        SpinningThrownRenderState thrown = (SpinningThrownRenderState) state;
        thrown.yRot = entity.getYRot(partialTicks);
        thrown.xRot = entity.getXRot(partialTicks);
        thrown.inGround = ((StuckInGround) entity).isInGround();
    }

    @Override
    public void submit(ThrownItemRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Replaces the parent's submit to add the spin transforms.
        SpinningThrownRenderState thrown = (SpinningThrownRenderState) state;
        poseStack.pushPose();
        // Scaling comes first, so the later offset is scaled too: at 1.45, (0.1, -0.2) becomes
        // (0.145, -0.29).
        poseStack.scale(scale, scale, scale);
        // Face the flight direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(thrown.yRot + 90.0f));
        // Hold a fixed spin angle once stuck in the ground.
        float spin = thrown.inGround ? 1.0f : state.ageInTicks;
        if (flat) {
            // Lay the model flat, then spin it about its vertical axis.
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(FLAT_SPIN_PER_TICK * spin));
        } else {
            // Pitch with the flight and tumble end-over-end.
            poseStack.mulPose(Axis.ZP.rotationDegrees(thrown.xRot + SPIN_PER_TICK * spin));
            // Offset the model after the rotation.
            poseStack.translate(0.1f, -0.2f, 0.0f);
        }
        // Unlike the parent, the item is not turned to face the camera; it keeps the orientation
        // set above.
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();

        // The parent's submit is never called, so the name tag has to be submitted here.
        submitNameDisplay(state, poseStack, collector, camera);
    }
}
