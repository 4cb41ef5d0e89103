/*
 * Draws a mini dragon with the vanilla ender dragon model and texture, shrunk to 0.08 of full
 * size. extractRenderState stores a wing-flap phase and an interpolated body yaw in the render
 * state. submit copies these into one shared EnderDragonRenderState, poses the model, hands it to
 * the collector and then lets the base renderer add its own output. posedRoot and applyScale
 * expose the same animation and scale, so other code can measure the model outside a frame.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniEnderDragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Mini-dragon render path.
 */
public class MiniEnderDragonRenderer
        extends EntityRenderer<MiniEnderDragonEntity, MiniEnderDragonRenderState> {

    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon.png");

    /**
     * Uniform factor on the full-size dragon model; applyScale uses it too, so measured bounds
     * match what is drawn.
     */
    private static final float SCALE = 0.08F;

    private final EnderDragonModel model;

    /**
     * One state object reused by submit and posedRoot; each call overwrites flapTime and
     * ageInTicks before setupAnim, so the model holds the pose of the latest call.
     */
    private final EnderDragonRenderState dragonState = new EnderDragonRenderState();

    public MiniEnderDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.4F;
        this.model = new EnderDragonModel(context.bakeLayer(ModelLayers.ENDER_DRAGON));
    }

    @Override
    public MiniEnderDragonRenderState createRenderState() {
        return new MiniEnderDragonRenderState();
    }

    @Override
    public void extractRenderState(MiniEnderDragonEntity entity, MiniEnderDragonRenderState state, float partial) {
        super.extractRenderState(entity, state, partial);


        // Flap phase in [0,1) advances 0.03 per tick, so one cycle takes about 33 ticks; e.g.
        // tickCount 40 with partial 0.5 gives 40.5 × 0.03 = 1.215, which wraps to 0.215.
        state.flapTime = (entity.tickCount + partial) * 0.03F % 1.0F;

        // rotLerp takes the shorter arc, so a yaw crossing the ±180 wrap does not spin the long
        // way round.
        state.bodyYaw = Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot);
    }

    public ModelPart posedRoot(MiniEnderDragonRenderState state) {
        dragonState.flapTime = state.flapTime;
        dragonState.ageInTicks = state.ageInTicks;
        model.setupAnim(dragonState);
        return model.root();
    }

    public void applyScale(PoseStack pose) {
        pose.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public void submit(MiniEnderDragonRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();

        pose.scale(SCALE, SCALE, SCALE);


        // Turns the model about the vertical axis by 180 minus the yaw; because it comes after the
        // shrink, the turn is about the entity's origin.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyYaw));

        // Negating X and Y is a half turn about Z that stands the model upright.
        pose.scale(-1.0F, -1.0F, 1.0F);


        // Shift in the flipped, scaled frame; MiniPreview.measure repeats this scale, flip and
        // -1.501 shift so its bounds match this drawing.
        pose.translate(0.0F, -1.501F, 0.0F);

        dragonState.flapTime = state.flapTime;
        dragonState.ageInTicks = state.ageInTicks;
        model.setupAnim(dragonState);

        collector.submitModel(model, dragonState, pose, TEXTURE,
                state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);

        // Popped before super.submit so the base renderer works from the caller's untransformed
        // pose.
        pose.popPose();

        super.submit(state, pose, collector, camera);
    }
}
