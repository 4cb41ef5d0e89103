package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.RunicPortalStoneBlock;
import com.renrito.exfilcraft.block.RunicPortalStoneBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Holds no per-instance state. Everything a frame needs is extracted into State.
 */
public class RunicPortalStoneRenderer implements BlockEntityRenderer<RunicPortalStoneBlockEntity, RunicPortalStoneRenderer.State> {

    /** How long the full fade takes. */
    private static final long FADE_MS = 400;

    /** Breathing floor: the lowest share of full alpha reached in a pulse. */
    private static final float BREATHE_MIN = 0.7F;

    /** Random source for collecting the glow model's parts. */
    private static final RandomSource GLOW_RANDOM = RandomSource.create();

    public static final class State extends BlockEntityRenderState {
        /** The glow's alpha, 0..1. */
        public float alpha;
    }

    public RunicPortalStoneRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RunicPortalStoneBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        // Base fields are filled first. Alpha is then reset to 0, so every early return leaves the
        // glow hidden.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        // Alpha is computed on the client from the LIT state and the wall clock; the fade start
        // comes from the block entity (fadeStartMs).
        state.alpha = 0.0F;
        BlockState blockState = be.getBlockState();
        // Guards against a block entity whose block has changed; getValue(LIT) throws on a state
        // without that property.
        if (!(blockState.getBlock() instanceof RunicPortalStoneBlock)) return;
        boolean lit = blockState.getValue(RunicPortalStoneBlock.LIT);
        long nowMs = Util.getMillis();
        long changedAt = be.fadeStartMs(lit, nowMs, FADE_MS);
        // Fraction of the fade done: 200 ms after the change t = 0.5. The clamp holds t at 1 past
        // 400 ms and at 0 if changedAt lies ahead of now.
        float t = Mth.clamp((nowMs - changedAt) / (float) FADE_MS, 0.0F, 1.0F);
        // Fades in and out smoothly; a fully-faded block submits nothing.
        float ramp = smoothstep(lit ? t : 1.0F - t);
        if (ramp <= 0.0F) return;
        // Breathing modulates the ramped alpha.
        state.alpha = ramp * breathe(nowMs);
    }

    /** The pulse's alpha multiplier: full for the first 40% of each 4 s cycle, then one dip
     *  to BREATHE_MIN and back. A pure function of the clock. */
    private static float breathe(long nowMs) {
        final long breatheMs = 4000L;
        // Example: nowMs = 6000 gives u = 0.5, v ≈ 0.167 and dip = 0.25, so the result is 0.925.
        float u = (nowMs % breatheMs) / (float) breatheMs;
        if (u < 0.4F) return 1.0F;
        float v = (u - 0.4F) / 0.6F; // 0..1 across the cycle's remaining 60%
        // dip goes 0 → 1 at v = 0.5 → 0 at v = 1. The multiplier therefore bottoms out at 0.7
        // mid-dip and joins the flat 1.0 without a jump.
        float dip = 0.5F - 0.5F * (float) Math.cos(v * 2.0 * Math.PI);
        return 1.0F - (1.0F - BREATHE_MIN) * dip;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Alpha at or below 0.004 floors to an alpha byte of at most 1, which is not worth
        // submitting.
        if (state.alpha <= 0.004F) return;
        BlockStateModel model = Minecraft.getInstance().getModelManager().getStandaloneModel(RunicPortalStoneGlowModel.GLOW);
        if (model == null) return;
        // Parts are gathered into a fresh list each frame.
        List<BlockStateModelPart> parts = new ObjectArrayList<>();
        // The shared random picks the model's parts.
        model.collectParts(GLOW_RANDOM, parts);
        // ARGB tint with alpha in the top byte and white RGB. Example: alpha 0.5 → 127 →
        // 0x7FFFFFFF.
        int[] tint = new int[] {(Mth.floor(state.alpha * 255.0F) << 24) | 0xFFFFFF};
        // Full brightness, so the glow is not dimmed by surrounding light.
        collector.submitBlockModel(pose, Sheets.translucentBlockItemSheet(), parts, tint,
                15728880, OverlayTexture.NO_OVERLAY, 0);
    }

    /**
     * Eases in and out with zero slope at both ends: 0.25 → 0.15625, 0.5 → 0.5. Input is already
     * clamped to 0..1.
     */
    private static float smoothstep(float t) {
        return t * t * (3.0F - 2.0F * t);
    }
}
