package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlock;
import com.renrito.exfilcraft.extraction.ExtractionActivatorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/**
 * Extraction Activator: draws the six-panel casing (the OFF models once CLOSED), a nodes layer that
 * fades in while ARMING/ACTIVE/DISARMING, a spin on power transitions, and a split beacon-style
 * beam column whose bands follow the arming fill and the closing curtain.
 */
public class ExtractionActivatorRenderer implements BlockEntityRenderer<ExtractionActivatorBlockEntity, ExtractionActivatorRenderer.State> {

    // Bottom band colour while ARMING.
    public static final int ARMING_COLOR = 0xFFAA00FF;
    /** Beam colour of an unpowered open activator. */
    private static final int OPEN_COLOR = 0xFFFFFFFF;
    /** Colour of the band above the closing curtain. */
    private static final int CLOSING_COLOR = 0xFF000000;

    // Transition height used when no level is available.
    private static final int FALLBACK_BEAM_HEIGHT = 384;

    /**
     * Per-frame snapshot written by extractRenderState and read by submit. The flags and fields
     * reset at the top of extraction keep no values from an earlier frame.
     */
    public static final class State extends BlockEntityRenderState {
        public boolean off = true;
        public int bottomColor;
        public int topColor;
        public float fill;
        public float curtain;
        public float beamScale = 1.0F;
        public float animationTime;
        public int beamHeight = FALLBACK_BEAM_HEIGHT;
        public int transitionHeight = FALLBACK_BEAM_HEIGHT;
        /**
         * Stays false when the block is no longer an ExtractionActivatorBlock, and then submit
         * draws no panels.
         */
        public boolean hasBlock = false;
        /** True once the block state is CLOSED. */
        public boolean closed;
        /** 0 → 1 as the panels collapse inward on close. */
        public float collapse;
        /**
         * Degrees from 0 to 360. It is 0 whenever no spin is running.
         */
        public float spinAngle;
        public float pulseOffset;
        /**
         * Range is 0 to 1, already eased. Values at or below 0.004 skip the nodes layer.
         */
        public float nodeAlpha;
    }
    /** How far (in pixels) the panels move inward when fully collapsed. */
    private static final float COLLAPSE_DIST = 0.98f;
    /** Amplitude (in pixels) of the idle panel pulse. */
    private static final float PULSE_AMP = 0.6f;
    /** Angular speed of the idle panel pulse. */
    private static final float PULSE_SPEED = 1.6f;
    /** Duration of one spin on a power transition. */
    private static final long SPIN_MS = 600L;
    /** Duration of the node glow fade. */
    private static final long NODE_FADE_MS = 400L;

    /**
     * key is drawn while not CLOSED and offKey once CLOSED. nodes is optional. A null spin axis
     * means the panel never spins, and pulses=false keeps it still while idle.
     */
    private record Panel(StandaloneModelKey<BlockStateModel> key, StandaloneModelKey<BlockStateModel> offKey,
                         @Nullable StandaloneModelKey<BlockStateModel> nodes, float cx, float cy, float cz,
                         float ix, float iy, float iz, @Nullable Axis spin, boolean pulses) {}

    // Panel centres (cx, cy, cz) and inward directions (ix, iy, iz) in model pixels.
    private static final Panel[] PANELS = {
            new Panel(ActivatorPanelModels.NORTH, ActivatorPanelModels.NORTH_OFF, ActivatorPanelModels.NORTH_NODES,
                    8.0F, 7.0F, 1.5F, 0.0F, 0.0F, 1.0F, Axis.ZP, true),
            new Panel(ActivatorPanelModels.SOUTH, ActivatorPanelModels.SOUTH_OFF, ActivatorPanelModels.SOUTH_NODES,
                    8.0F, 7.0F, 14.5F, 0.0F, 0.0F, -1.0F, Axis.ZP, true),
            new Panel(ActivatorPanelModels.WEST, ActivatorPanelModels.WEST_OFF, ActivatorPanelModels.WEST_NODES,
                    1.5F, 7.0F, 8.0F, 1.0F, 0.0F, 0.0F, Axis.XP, true),
            new Panel(ActivatorPanelModels.EAST, ActivatorPanelModels.EAST_OFF, ActivatorPanelModels.EAST_NODES,
                    14.5F, 7.0F, 8.0F, -1.0F, 0.0F, 0.0F, Axis.XP, true),
            new Panel(ActivatorPanelModels.TOP, ActivatorPanelModels.TOP_OFF, null,
                    8.0F, 13.5F, 8.0F, 0.0F, -1.0F, 0.0F, Axis.YP, true),
            new Panel(ActivatorPanelModels.BOTTOM, ActivatorPanelModels.BOTTOM_OFF, null,
                    8.0F, 0.5F, 8.0F, 0.0F, 1.0F, 0.0F, null, false)};

    /**
     * One shared random source, passed to every collectParts call for panels and nodes.
     */
    private static final RandomSource PANEL_RANDOM = RandomSource.create();
    private static final int[] NO_TINTS = new int[0];
    /**
     * The curtain goes from 0 to 1 over the last 1200 ticks before closeTick. With 600 ticks left
     * the curtain is 0.5.
     */
    private static final float CURTAIN_TICKS = 1200f;

    /** Duration of the beam shrink after the activator closes. */
    private static final long CLOSE_COLLAPSE_MS = 2000L;
    /** The close shrink duration expressed in ticks. */
    private static final float CLOSE_COLLAPSE_TICKS = CLOSE_COLLAPSE_MS * 20f / 1000f; // =40 ticks

    /** Rate of the exponential collapse tween. */
    private static final float COLLAPSE_RATE = 12f;

    /**
     * Everything needed to redraw an open beam, so it can be replayed while shrinking after a
     * close.
     */
    private record BeamLook(int beamHeight, int transitionHeight, float fill, float curtain,
                            int bottomColor, int topColor) {}

    // Client-only animation bookkeeping, keyed by packed block position.
    private static final Map<Long, Float> COLLAPSE = new HashMap<>();
    /**
     * Time of the last collapse update. It is removed together with the COLLAPSE entry once the
     * value settles at 0.
     */
    private static final Map<Long, Long> COLLAPSE_MS = new HashMap<>();
    /**
     * State seen on the previous extraction. A null previous state means first sighting, and that
     * never triggers a spin.
     */
    private static final Map<Long, ActivationState> LAST_STATE = new HashMap<>();
    private static final Map<Long, Long> SPIN_START = new HashMap<>();
    private static final Map<Long, Long> NODE_FADE_START = new HashMap<>();
    private static final Map<Long, Boolean> NODE_LIT = new HashMap<>();
    /**
     * The latest open beam. The first CLOSED frame consumes it.
     */
    private static final Map<Long, BeamLook> LAST_BEAM = new HashMap<>();
    private static final Map<Long, Long> CLOSE_START = new HashMap<>();
    private static final Map<Long, BeamLook> CLOSING = new HashMap<>();

    @Override
    public void extractRenderState(ExtractionActivatorBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The reset that follows means every early return below leaves a state with no beam and no
        // panels, unless it set them itself.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, breakProgress);
        state.off = true;
        state.hasBlock = false;
        state.nodeAlpha = 0f;
        state.curtain = 0f;
        state.beamScale = 1f;

        BlockState blockState = be.getBlockState();
        // getValue would throw on a block without STATE, so leave hasBlock false and draw nothing.
        if (!(blockState.getBlock() instanceof ExtractionActivatorBlock)) return;
        ActivationState st = blockState.getValue(ExtractionActivatorBlock.STATE);
        state.hasBlock = true;
        state.closed = st == ActivationState.CLOSED;
        long gameTime = be.getLevel() != null ? be.getLevel().getGameTime() : 0;
        long nowMs = Util.getMillis();
        long posKey = be.getBlockPos().asLong();

        // Ease the collapse toward 1 when CLOSED and 0 otherwise.
        float target = st == ActivationState.CLOSED ? 1f : 0f;
        // On first sighting the value starts at the target, so a block first seen while CLOSED
        // appears fully collapsed with no animation.
        float cur = COLLAPSE.getOrDefault(posKey, LAST_STATE.containsKey(posKey) ? 0f : target);
        long lastMs = COLLAPSE_MS.getOrDefault(posKey, nowMs);
        // dt is clamped to 0–0.1 s, so a long gap or a backwards clock cannot jump the tween. A 16
        // ms frame moves about 17% of the remaining gap, and a 0.1 s gap about 70%.
        float dt = Math.min(0.1f, Math.max(0f, (nowMs - lastMs) / 1000f));
        cur += (target - cur) * (1f - (float) Math.exp(-COLLAPSE_RATE * dt));
        // The exponential step never reaches the target on its own.
        if (Math.abs(target - cur) < 0.002f) cur = target; // settle exactly
        // Nothing is stored while fully open. A block seen before with no entry defaults to 0.
        if (cur <= 0f) { COLLAPSE.remove(posKey); COLLAPSE_MS.remove(posKey); }
        else { COLLAPSE.put(posKey, cur); COLLAPSE_MS.put(posKey, nowMs); }
        state.collapse = cur;

        // Idle pulse: a slow sine offset along each panel's inward direction.
        state.pulseOffset = PULSE_AMP * (float) Math.sin(nowMs / 1000.0 * PULSE_SPEED);

        // Spin once on →ARMING, or →OFF from ACTIVE/DISARMING.
        ActivationState prev = LAST_STATE.put(posKey, st);
        boolean spinTrigger = prev != null && prev != st && (st == ActivationState.ARMING
                || (st == ActivationState.OFF && (prev == ActivationState.ACTIVE || prev == ActivationState.DISARMING)));
        // A new trigger restarts the spin even if one is still running.
        if (spinTrigger) SPIN_START.put(posKey, nowMs);

        state.spinAngle = 0f;
        Long spinStart = SPIN_START.get(posKey);
        if (spinStart != null) {
            long elapsedMs = nowMs - spinStart;
            if (elapsedMs >= SPIN_MS) {
                SPIN_START.remove(posKey);
            } else {
                // Elapsed time is floored at 0 so easeCircInOut never sees a negative input. At
                // 300 ms the angle is 180°.
                state.spinAngle = 360f * easeCircInOut(Math.max(0f, elapsedMs / (float) SPIN_MS));
            }
        }

        // Node glow alpha: tween toward 1 while nodes are live, toward 0 otherwise.
        boolean nodesLit = st == ActivationState.ARMING || st == ActivationState.ACTIVE || st == ActivationState.DISARMING;
        Boolean wasLit = NODE_LIT.put(posKey, nodesLit);
        // Backdating by NODE_FADE_MS makes fade equal 1 straight away.
        if (wasLit == null) NODE_FADE_START.put(posKey, nowMs - NODE_FADE_MS); // first sighting: snap to target
        else if (wasLit != nodesLit) NODE_FADE_START.put(posKey, nowMs);      // state flipped: restart the fade

        // A missing entry means the fade has finished.
        long fadeStart = NODE_FADE_START.getOrDefault(posKey, nowMs - NODE_FADE_MS);
        float fade = Mth.clamp((nowMs - fadeStart) / (float) NODE_FADE_MS, 0f, 1f);
        if (fade >= 1f) NODE_FADE_START.remove(posKey);
        // A lit panel takes fade from 0 to 1, and an unlit one takes 1 − fade. At 200 ms fade is
        // 0.5, and smoothstep(0.5) is 0.5.
        state.nodeAlpha = smoothstep(nodesLit ? fade : 1f - fade);

        if (st == ActivationState.CLOSED) {
            // Replay the last open beam and shrink it to nothing over CLOSE_COLLAPSE_MS.
            Long closeStart = CLOSE_START.get(posKey);
            // First CLOSED frame: take the remembered beam and start the shrink clock.
            if (closeStart == null) {
                BeamLook last = LAST_BEAM.remove(posKey);
                // No beam was remembered, so nothing is drawn. The check repeats on each CLOSED
                // frame.
                if (last == null) return;
                CLOSE_START.put(posKey, nowMs);
                CLOSING.put(posKey, last);
                closeStart = nowMs;
            }
            float t = (nowMs - closeStart) / (float) CLOSE_COLLAPSE_MS;
            BeamLook look = CLOSING.get(posKey);
            if (t < 1f && look != null) {
                state.off = false;
                state.beamHeight = look.beamHeight();
                state.transitionHeight = look.transitionHeight();
                state.fill = look.fill();
                state.curtain = look.curtain();
                state.bottomColor = look.bottomColor();
                state.topColor = look.topColor();
                // Shrinks from 1 to 0. At 1000 ms t is 0.5 and the scale is 0.5.
                state.beamScale = 1f - smoothstep(t);
                // animationTime wraps every 40 ticks. The beam rotation and texture scroll both
                // repeat over that period, so the wrap is seamless.
                state.animationTime = (float) Math.floorMod(gameTime, 40) + partialTick;
                return;
            }
            // The shrink is over. The next CLOSED frame finds no LAST_BEAM and draws nothing.
            CLOSE_START.remove(posKey);
            CLOSING.remove(posKey);
            return;
        }
        // Any frame that is not CLOSED drops a pending close replay, so a later close starts
        // fresh.
        CLOSE_START.remove(posKey);
        CLOSING.remove(posKey);
        int by = be.getBlockPos().getY();
        // The column reaches absolute y=2048 and is at least 1 block tall. At y=64 the height is
        // 1984.
        state.beamHeight = Math.max(1, 2048 - by);
        // transitionHeight is the distance to the top of the world. With maxY 319 and y=64 it is
        // 256.
        state.transitionHeight = be.getLevel() != null
                ? Math.max(1, be.getLevel().getMaxY() + 1 - by) : Math.min(state.beamHeight, FALLBACK_BEAM_HEIGHT);
        // A negative closeTick means no close is scheduled, so the curtain stays 0.
        if (be.closeTick() >= 0 && be.getLevel() != null) {
            float toClose = (float) be.closeTick() - be.getLevel().getGameTime() - partialTick;
            state.curtain = 1f - Mth.clamp(toClose / CURTAIN_TICKS, 0f, 1f);
        }
        if (st == ActivationState.OFF) {
            // An unpowered tunnel shows no beam; an unpowered open activator shows a plain white one.
            if (be.isTunnel()) {
                // Returns without rememberBeam, so this frame records nothing to replay on close.
                return;
            }
            state.off = false;
            state.bottomColor = OPEN_COLOR;
            state.topColor = OPEN_COLOR;
            state.fill = 0f;
            state.animationTime = (float) Math.floorMod(gameTime, 40) + partialTick;
            rememberBeam(posKey, state);
            return;
        }
        state.off = false;
        // Split column: the fill colour rises from the bottom, the other colour sits above it.
        boolean countdown = st != ActivationState.ARMING;
        state.bottomColor = countdown ? 0xFF2EB7A8 : ARMING_COLOR;
        state.topColor = countdown ? 0xFFFFFFFF : 0xFF2EB7A8;
        int total = be.armTotalTicks();
        long end = be.armEndTick();
        // Requiring total > 0 avoids dividing by zero. A negative end means no countdown.
        if (total > 0 && end >= 0 && be.getLevel() != null) {
            float remaining = (float) end - be.getLevel().getGameTime() - partialTick;
            // With total 200 and 50 ticks remaining, fill is 0.75.
            state.fill = 1f - Math.max(0f, Math.min(1f, remaining / (float) total));
            // Tunnels shrink their beam over the last 40 ticks of the countdown.
            if (be.isTunnel() && countdown) state.beamScale = smoothstep(Mth.clamp(remaining / 40f, 0f, 1f));
        } else state.fill = 0f;
        state.animationTime = (float) Math.floorMod(gameTime, 40) + partialTick;
        rememberBeam(posKey, state);
    }

    private static void rememberBeam(long posKey, State state) {
        LAST_BEAM.put(posKey, new BeamLook(state.beamHeight, state.transitionHeight, state.fill, state.curtain, state.bottomColor, state.topColor));
    }

    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1. It does no clamping, so callers pass values in 0–1.
     */
    private static float smoothstep(float t) { return t * t * (3 - 2 * t); }

    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1. Inputs outside 0–1 take the square root of a negative
     * and give NaN.
     */
    private static float easeCircInOut(float t) {
        return (float) (t < 0.5f
                ? (1 - Math.sqrt(1 - Math.pow(2 * t, 2))) / 2
                : (Math.sqrt(1 - Math.pow(-2 * t + 2, 2)) + 1) / 2);
    }

    public ExtractionActivatorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.hasBlock) {
            Minecraft mc = Minecraft.getInstance();
            for (Panel p : PANELS) {
                BlockStateModel model = mc.getModelManager().getStandaloneModel(state.closed ? p.offKey : p.key);
                if (model == null) continue;
                // Inward offset: the collapse plus, for pulsing panels, the pulse fading out as it collapses.
                float mag = 0.98f * state.collapse + (p.pulses ? state.pulseOffset * (1f - state.collapse) : 0f);
                // Sixteen pixels make one block.
                float dx = p.ix * mag / 16f, dy = p.iy * mag / 16f, dz = p.iz * mag / 16f;

                pose.pushPose();
                pose.translate(dx, dy, dz);
                // Spin the panel around its own centre.
                if (p.spin != null && state.spinAngle != 0f) {
                    // Move to the panel centre, rotate, then move back, so the panel turns in
                    // place instead of around the block corner.
                    pose.translate(p.cx / 16f, p.cy / 16f, p.cz / 16f);
                    pose.mulPose(p.spin.rotationDegrees(state.spinAngle));
                    pose.translate(-p.cx / 16f, -p.cy / 16f, -p.cz / 16f);
                }
                List<BlockStateModelPart> parts = new ObjectArrayList<>();
                model.collectParts(PANEL_RANDOM, parts);
                collector.submitBlockModel(pose, Sheets.cutoutBlockItemSheet(), parts, NO_TINTS, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);

                // Drawn inside the same push, so the nodes follow the panel's offset and spin.
                submitNodes(p, state, pose, collector, mc);
                pose.popPose();
            }
        }

        if (!state.off && state.beamScale > 0.001f) {
            float h = state.beamHeight * state.beamScale;
            // The transition mark never sits above the scaled column.
            float tr = Math.min(h, state.transitionHeight * state.beamScale);
            // Bands (bottom-up): bottom colour up to the fill/curtain mark, top colour up to the
            // curtain, then the closing colour for the rest of the column.
            float fillY = tr * (1f - state.fill);
            // A curtain of 0 puts curtainY at the top, so no closing band is drawn.
            float curtainY = state.curtain > 0f ? tr * (1f - state.curtain) : h;
            float bandY = Math.min(fillY, curtainY);
            if (bandY > 0f) {
                submitBeam(pose, collector, state.animationTime, 0f, bandY, state.bottomColor);
            }
            if (curtainY > bandY) {
                submitBeam(pose, collector, state.animationTime, bandY, curtainY, state.topColor);
            }
            if (h > curtainY) {
                submitBeam(pose, collector, state.animationTime, curtainY, h, CLOSING_COLOR);
            }
        }
    }

    /**
     * Draws a panel's nodes layer, full-bright and tinted with the current node alpha.
     * Skipped when the panel has no nodes or the alpha is negligible.
     */
    private static void submitNodes(Panel p, State state, PoseStack pose, SubmitNodeCollector collector, Minecraft mc) {
        // 0.004 × 255 is about 1, so anything at or below this is at most one alpha step.
        if (p.nodes == null || state.nodeAlpha <= 0.004f) return;
        BlockStateModel glow = mc.getModelManager().getStandaloneModel(p.nodes);
        if (glow == null) return;
        List<BlockStateModelPart> parts = new ObjectArrayList<>();
        glow.collectParts(PANEL_RANDOM, parts);
        // Alpha goes in the top byte over white RGB. An alpha of 0.5 gives 0x7FFFFFFF.
        int[] tint = new int[]{(Mth.floor(state.nodeAlpha * 255f) << 24) | 0x00FFFFFF};
        // 0xF000F0 is full block and sky light, so the nodes glow regardless of surroundings.
        collector.submitBlockModel(pose, Sheets.translucentBlockItemSheet(), parts, tint, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
    }

    // ---- the beam: a beacon-style core plus translucent glow between y0 and y1, using the
    // beacon beam texture and render types.
    private static void submitBeam(PoseStack pose, SubmitNodeCollector collector, float animationTime,
                                   float y0, float y1, int color) {
        float height = y1 - y0;
        if (height <= 0.0001f) return;
        pose.pushPose();
        // Centre the column on the block.
        pose.translate(0.5D, 0.0D, 0.5D);
        // Mth.frac keeps the scroll offset in 0–1.
        float texVOff = Mth.frac(-animationTime * 0.2F - (float) Mth.floor(-animationTime * 0.1F));
        pose.pushPose();
        // 2.25° per tick gives 90° per 40-tick wrap. That matches the square core's symmetry, so
        // the wrap does not show.
        pose.mulPose(Axis.YP.rotationDegrees(animationTime * 2.25F - 45.0F));
        float r = 0.2F; // core radius
        float coreV2 = -1.0F + texVOff;
        // The V span is 2.5 × height, so the core texture repeats every 0.4 blocks.
        float coreV1 = height * (0.5F / r) + coreV2;
        collector.submitCustomGeometry(pose, RenderTypes.beaconBeam(BeaconRenderer.BEAM_LOCATION, false),
                (p, buf) -> renderPart(p, buf, color, y0, y1, 0.0F, r, r, 0.0F, -r, 0.0F, 0.0F, -r, coreV1, coreV2));
        pose.popPose();
        // The halo is axis-aligned, because it is drawn after the core's rotation is popped.
        float g = 0.25F; // glow halo half-width, alpha 32/255
        float glowV2 = -1.0F + texVOff;
        // The halo texture repeats once per block.
        float glowV1 = height + glowV2;
        // Keeps the RGB of color and sets alpha to 32.
        int glowColor = ARGB.color(32, color);
        collector.submitCustomGeometry(pose, RenderTypes.beaconBeam(BeaconRenderer.BEAM_LOCATION, true),
                (p, buf) -> renderPart(p, buf, glowColor, y0, y1, -g, -g, g, -g, -g, g, g, g, glowV1, glowV2));
        pose.popPose();
    }

    /**
     * Four side faces only. The column has no top or bottom caps.
     */
    private static void renderPart(PoseStack.Pose pose, VertexConsumer buf, int color, float y0, float y1,
                                   float wnx, float wnz, float enx, float enz, float wsx, float wsz,
                                   float esx, float esz, float vv1, float vv2) {
        renderQuad(pose, buf, color, y0, y1, wnx, wnz, enx, enz, vv1, vv2);
        renderQuad(pose, buf, color, y0, y1, esx, esz, wsx, wsz, vv1, vv2);
        renderQuad(pose, buf, color, y0, y1, enx, enz, esx, esz, vv1, vv2);
        renderQuad(pose, buf, color, y0, y1, wsx, wsz, wnx, wnz, vv1, vv2);
    }

    /**
     * u runs from 1 at corner a to 0 at corner b. vv1 sits at the top and vv2 at the bottom.
     */
    private static void renderQuad(PoseStack.Pose pose, VertexConsumer buf, int color, float y0, float y1,
                                   float ax, float az, float bx, float bz, float vv1, float vv2) {
        addVertex(pose, buf, color, y1, ax, az, 1.0F, vv1);
        addVertex(pose, buf, color, y0, ax, az, 1.0F, vv2);
        addVertex(pose, buf, color, y0, bx, bz, 0.0F, vv2);
        addVertex(pose, buf, color, y1, bx, bz, 0.0F, vv1);
    }

    private static void addVertex(PoseStack.Pose pose, VertexConsumer buf, int color, float y, float x, float z,
                                  float u, float v) {
        buf.addVertex(pose, x, y, z).setColor(color).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * The beam reaches far beyond the block's own bounds, so it must still draw when the block is
     * off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * The render distance is in chunks, and each chunk is 16 blocks.
     */
    public int getViewDistance() {
        return Minecraft.getInstance().options.getEffectiveRenderDistance() * 16;
    }

    @Override
    public boolean shouldRender(ExtractionActivatorBlockEntity be, Vec3 cameraPos) {
        // Y is zeroed, so only horizontal distance counts and camera height never hides the beam.
        return Vec3.atCenterOf(be.getBlockPos()).multiply(1, 0, 1).closerThan(cameraPos.multiply(1, 0, 1), this.getViewDistance());
    }

    @Override
    public AABB getRenderBoundingBox(ExtractionActivatorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // The top of the box matches the beam's absolute y=2048.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, 2048, pos.getZ() + 1);
    }
}
