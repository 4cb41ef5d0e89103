package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.SculkJawsBlock;
import com.renrito.exfilcraft.block.SculkJawsBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.effects.EvokerFangsModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EvokerFangsRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the sculk jaws with the vanilla EVOKER_FANGS model. The animation is
 * driven client-side from the block's SNAPPED property:
 *  - snapped: the fangs ease up out of the ground and stay half bitten;
 *  - released: the jaws open, hold wide, snap shut and sink back down;
 *  - idle: nothing is drawn.
 * All client-side state lives in static maps keyed by block position.
 */
public class SculkJawsRenderer implements BlockEntityRenderer<SculkJawsBlockEntity, SculkJawsRenderer.State> {

    /**
     * The texture is the vanilla evoker fangs texture, so these jaws look like the vanilla fangs.
     */
    private static final Identifier TEXTURE =
        Identifier.withDefaultNamespace("textures/entity/illager/evoker_fangs.png");

    private static final float CLAMPED = 0.5f;
    private static final float SINK = 0.3f;
    // Rise smoothing rate (exponential approach per second).
    private static final float RISE_RATE = 12.0f;
    // How far the fangs are lowered while they sink back after a release.
    private static final float RETRACT_DEPTH = ((0.5f + Mth.sin(1.35f)) * 7.2f + 14.0f + 1.0f) / 16.0f - SINK;
    // Release animation timings.
    private static final long OPEN_MS = 90;    // jaws spring open
    private static final long HOLD_OPEN_MS = 1500; // jaws held wide before the snap
    private static final long SINK_MS = 300;   // sink back under the ground
    private static final long SNAP_MS = 120;   // jaws snap shut while sinking
    /**
     * 90 + 1500 + 300 = 1890 ms in total. SNAP_MS runs inside the sink phase, so it is not added.
     */
    private static final long RELEASE_MS = OPEN_MS + HOLD_OPEN_MS + SINK_MS;
    // A snapped state seen longer ago than this does not start the release animation.
    private static final long STALE_MS = 500;

    /**
     * All four maps are keyed by BlockPos.asLong(). Being static, they are shared by every
     * instance of this renderer.
     */
    private static final Map<Long, Float> RISE = new HashMap<>();
    private static final Map<Long, Long> RISE_MS = new HashMap<>();
    private static final Map<Long, Boolean> SEEN_SNAPPED = new HashMap<>();
    private static final Map<Long, Long> RELEASED_AT = new HashMap<>();

    static final class TrapFangsState extends EvokerFangsRenderState {
        // >=0 forces the jaw gape (0 closed, 1 wide open); <0 leaves the
        // vanilla jaw animation.
        float gape = -1f;
    }

    public static final class State extends BlockEntityRenderState {
        final TrapFangsState fangs = new TrapFangsState();
        float rise; // 0..1 out of the hole
        float drop; // extra fang sink while the release animation ends
    }

    // Evoker fangs model whose jaw rotation can be set directly from the gape.
    private static final class TrapFangsModel extends EvokerFangsModel {
        private final ModelPart upperJaw;
        private final ModelPart lowerJaw;

        TrapFangsModel(ModelPart root) {
            super(root);
            ModelPart base = root.getChild("base");
            this.upperJaw = base.getChild("upper_jaw");
            this.lowerJaw = base.getChild("lower_jaw");
        }

        @Override
        public void setupAnim(EvokerFangsRenderState state) {
            super.setupAnim(state);
            // This runs after the vanilla setup, so a non-negative gape replaces the vanilla jaw
            // angles. At gape 1 each jaw turns 0.35π (about 63°) away from π.
            if (state instanceof TrapFangsState trap && trap.gape >= 0f) {
                float open = trap.gape * 0.35f * (float) Math.PI; // open jaw angle
                this.upperJaw.zRot = (float) Math.PI - open;
                this.lowerJaw.zRot = (float) Math.PI + open;
            }
        }
    }

    private final TrapFangsModel model;

    public SculkJawsRenderer(BlockEntityRendererProvider.Context ctx) {
        this.model = new TrapFangsModel(ctx.bakeLayer(ModelLayers.EVOKER_FANGS));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SculkJawsBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);

        BlockState bs = be.getBlockState();
        boolean snapped = bs.hasProperty(SculkJawsBlock.SNAPPED) && bs.getValue(SculkJawsBlock.SNAPPED);

        long key = be.getBlockPos().asLong();
        long now = Util.getMillis();
        // On the first frame for a position, last equals now, so dt is 0.
        long last = RISE_MS.getOrDefault(key, now);
        RISE_MS.put(key, now);
        // Remember the snapped state to detect the moment of release.
        boolean wasSnapped = Boolean.TRUE.equals(SEEN_SNAPPED.put(key, snapped));

        // The render state object is reused between frames, so the override and the sink must be
        // reset every time.
        state.fangs.gape = -1f;
        state.drop = 0f;

        if (snapped) {
            // Snapped: the fangs ease up out of the ground.
            RELEASED_AT.remove(key);
            // Defaults to 1, so a trap that is already snapped when first seen appears fully risen
            // with no rise.
            float rise = RISE.getOrDefault(key, 1f);
            // dt is clamped to 0..0.1 s, so a long gap between frames or a clock going backwards
            // cannot jump the rise.
            float dt = Math.min(0.1f, Math.max(0f, (now - last) / 1000f));
            // This is an exponential approach. With dt = 0.05 s the step is 1 - e^-0.6 ≈ 0.45, so
            // a rise of 0 becomes about 0.45.
            rise += (1f - rise) * (1f - (float) Math.exp(-RISE_RATE * dt));
            // Snap to 1 so the value does not creep toward 1 forever.
            if (1f - rise < 0.002f) rise = 1f;
            RISE.put(key, rise);
            state.rise = rise;
            state.fangs.biteProgress = 0.5f * rise;
            return;
        }

        // Just released while recently seen snapped: start the release animation.
        if (wasSnapped && now - last < STALE_MS) RELEASED_AT.put(key, now);
        Long at = RELEASED_AT.get(key);
        // With no release recorded, t is treated as finished, which hides the fangs.
        long t = at == null ? RELEASE_MS : now - at;
        if (t >= RELEASE_MS) {
            // No animation running: hidden.
            RELEASED_AT.remove(key);
            // Storing 0 makes the next snap rise from under the ground instead of appearing
            // already out.
            RISE.put(key, 0f);
            state.rise = 0f;
            return;
        }

        // Fangs fully out.
        state.rise = 1f;
        state.fangs.biteProgress = 0.5f;

        if (t < OPEN_MS) {
            // Open: jaws spring wide, easing out.
            float u = t / (float) OPEN_MS;
            // This eases out: at u = 0.5 the gape is already 0.75.
            state.fangs.gape = 1f - (1f - u) * (1f - u);
        } else if (t < OPEN_MS + HOLD_OPEN_MS) {
            // Hold: jaws wide open.
            state.fangs.gape = 1f;
        } else {
            // Snap shut while sinking back under the ground.
            long sinking = t - OPEN_MS - HOLD_OPEN_MS;
            // The jaws are fully shut after 120 ms and stay shut for the remaining 180 ms of the
            // sink.
            float j = Math.min(1f, sinking / (float) SNAP_MS);
            state.fangs.gape = 1f - j * j; // mouth closes fast
            // sinking stays below 300 here, so u < 1 and rise never quite reaches 0 in this
            // branch.
            float u = sinking / (float) SINK_MS;
            float eased = u * u;
            state.drop = eased * RETRACT_DEPTH;
            state.rise = 1f - eased;
        }
        RISE.put(key, state.rise);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Hidden and idle traps submit nothing.
        if (state.rise <= 0f) return;
        pose.pushPose();
        // Moves to the centre of the block's top face.
        pose.translate(0.5f, 1.0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(90f));
        // Flip the entity model upright.
        pose.scale(-1f, -1f, 1f);
        // Model offset plus the sink while retracting.
        pose.translate(0f, -1.201f + state.drop, 0f);
        collector.submitModel(this.model, state.fangs, pose, TEXTURE, 15728880, OverlayTexture.NO_OVERLAY, 0, null);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(SculkJawsBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // The box is grown by one block so the fangs, drawn above the block, are not culled with
        // it.
        return new AABB(pos).inflate(1.0);
    }
}
