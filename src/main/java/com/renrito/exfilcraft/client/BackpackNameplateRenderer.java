/*
 * Draws a floating label over backpack block entities that carry a mark, in two phases.
 * extractRenderState copies data into a State, and submit queues name tags from that State alone.
 * Extraction first resets both lines, so a block with no mark, or one more than 12 blocks from the
 * camera, queues nothing. The cause line is optional.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.BackpackBlockEntity;
import com.renrito.exfilcraft.raid.DeathBackpack;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Nameplate above a death backpack: the owner line, with the cause of death above it
 * when one is known. Only drawn within a short range of the camera.
 */
public class BackpackNameplateRenderer
        implements BlockEntityRenderer<BackpackBlockEntity, BackpackNameplateRenderer.State> {

    private static final double RANGE = 12.0;
    /**
     * Compared against squared distance so no square root is needed: 12 blocks gives 144.
     */
    private static final double RANGE_SQ = RANGE * RANGE;

    /** Vertical offset between the two lines. */
    private static final int LINE = 10;

    /** Where the nameplate is anchored, relative to the block. */
    private static final Vec3 ATTACHMENT = new Vec3(0.5, 0.55, 0.5);

    public static final class State extends BlockEntityRenderState {
        @Nullable Component owner;
        @Nullable Component cause;
    }

    public BackpackNameplateRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BackpackBlockEntity be, State state, float partialTick,
            Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        // Cleared on each extraction so values from an earlier extraction never carry over.
        state.owner = null;
        state.cause = null;

        DeathBackpack.Mark mark = be.mark();
        if (mark == null) return;
        if (cameraPos.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) > RANGE_SQ) return;

        // An empty owner string falls back to the unknown-kit key instead of showing a blank name.
        state.owner = mark.owner().isEmpty()
            ? Component.translatable("exfilcraft.backpack.unknown_kit")
            : Component.translatable("exfilcraft.backpack.owner_kit", mark.owner());
        String cause = DeathBackpack.tidyCause(mark.cause());
        // An empty tidyCause result leaves cause null, so only the owner tag is drawn.
        if (!cause.isEmpty()) {
            state.cause = Component.literal(cause).withStyle(ChatFormatting.GRAY);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // A null owner means extraction returned early, with no mark or the block too far away.
        if (state.owner == null) return;

        if (state.cause == null) {
            collector.submitNameTag(pose, ATTACHMENT, 0, state.owner,
                false, state.lightCoords, camera);
        } else {
            collector.submitNameTag(pose, ATTACHMENT, 0, state.cause,
                false, state.lightCoords, camera);
            // The owner tag is shifted by -LINE, 10 units, so the two tags do not overlap.
            collector.submitNameTag(pose, ATTACHMENT, -LINE, state.owner,
                false, state.lightCoords, camera);
        }
    }

    @Override
    public int getViewDistance() {
        // Beyond 16 blocks the renderer is not used at all. The 12-block check in extraction
        // narrows the range further.
        return 16;
    }
}
