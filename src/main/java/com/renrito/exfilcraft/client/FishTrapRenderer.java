/*
 * Draws the item in slot 0 of a fish trap so it lies flat on the trap floor. extractRenderState
 * resolves the stack into an item render state held in State, and submit later draws from that
 * state alone. An empty slot leaves nothing to draw.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.FishTrapBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shows what sits in a fish trap's slot (the bait or the catch), lying on the trap floor.
 */
public class FishTrapRenderer implements BlockEntityRenderer<FishTrapBlockEntity, FishTrapRenderer.State> {
    /**
     * Taken from the provider context; turns the slot's stack into drawable item state.
     */
    private final ItemModelResolver itemModelResolver;

    public FishTrapRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /** The slot item, resolved for drawing. */
    public static final class State extends BlockEntityRenderState {
        /**
         * One per render state, refilled by updateForTopItem on each extraction.
         */
        final ItemStackRenderState item = new ItemStackRenderState();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FishTrapBlockEntity trap, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills the shared block-entity fields, among them the lightCoords that
        // submit passes to the item.
        BlockEntityRenderer.super.extractRenderState(trap, state, partialTick, cameraPos, breakProgress);
        // The position seeds the item model, so a trap's item keeps the same look each frame.
        itemModelResolver.updateForTopItem(state.item, trap.getItem(0), ItemDisplayContext.FIXED,
                trap.getLevel(), null, (int) trap.getBlockPos().asLong());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // An empty slot resolves to an empty item state, so no pose is pushed.
        if (state.item.isEmpty()) return;
        poseStack.pushPose();
        // The block centre, 0.1 above the floor. The 90° turn about X lays the item flat, and
        // halving it keeps it inside the trap.
        poseStack.translate(0.5F, 0.1F, 0.5F);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.scale(0.5F, 0.5F, 0.5F);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        // Restores the stack for whatever the caller draws next.
        poseStack.popPose();
    }
}
