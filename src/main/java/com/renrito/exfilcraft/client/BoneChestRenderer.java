package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.LidChest;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Renders a chest from {@link BakedChestGeometry}: the baked faces are grouped by
 * texture and emitted as plain quads, each group sampling its own flat per-part
 * texture. Openness is client-only animation state, an exponentially eased 0..1
 * fraction. Hinged styles pitch the lid about a hinge axis; the others spin the lid
 * 270 degrees about the block's vertical centre axis while lifting it.
 */
public class BoneChestRenderer<T extends BlockEntity & LidChest>
        implements BlockEntityRenderer<T, BoneChestRenderer.State> {

    /**
     * Per-variant renderer config: the single-chest geometry, the texture prefix,
     * whether the lid opens on a hinge (and where that hinge sits), and optional
     * half models for the left/right halves of a double chest.
     */
    public record Style(Identifier geo, String texturePrefix, boolean hinged, float hingeY, float hingeZ,
                        @Nullable Identifier doubleLeft, @Nullable Identifier doubleRight) {
        /**
         * Five-argument form for styles with no double-chest half models. geoFor then returns geo
         * for every chest type.
         */
        Style(Identifier geo, String texturePrefix, boolean hinged, float hingeY, float hingeZ) {
            this(geo, texturePrefix, hinged, hingeY, hingeZ, null, null);
        }

        /** Double chests render their own half model when one is set; otherwise {@link #geo}. */
        Identifier geoFor(ChestType type) {
            if (type == ChestType.LEFT && doubleLeft != null) return doubleLeft;
            if (type == ChestType.RIGHT && doubleRight != null) return doubleRight;
            return geo;
        }
    }

    /**
     * The only non-hinged style, so its hinge values are never read. It has no half models, so
     * double chests use the single geometry.
     */
    public static final Style BONE = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/netherchest_geo.json"),
            "netherchest", false, 0f, 0f);
    /**
     * hingeY and hingeZ are model-space coordinates before the facing turn. For example, (0.5,
     * 1.0) puts the pitch axis at half height on the z = 1 plane.
     */
    public static final Style VILLAGE = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_village_geo.json"),
            "chest_village", true, 0.5f, 1.0f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_village_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_village_double_right_geo.json"));
    public static final Style ENDER = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_ender_geo.json"),
            "chest_ender", true, 0.4375f, 0.9812f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_ender_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_ender_double_right_geo.json"));
    public static final Style CATACOMBS = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_catacombs_geo.json"),
            "chest_catacombs", true, 0.44312f, 1.0f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_catacombs_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_catacombs_double_right_geo.json"));
    public static final Style DRAGON = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_dragon_geo.json"),
            "chest_dragon", true, 0.6875f, 1.0f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_dragon_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_dragon_double_right_geo.json"));
    public static final Style MOTHER = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_mother_geo.json"),
            "chest_mother", true, 0.6875f, 1.0f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_mother_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_mother_double_right_geo.json"));
    public static final Style NETHER = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_nether_geo.json"),
            "chest_nether", true, 0.6875f, 0.9375f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_nether_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_nether_double_right_geo.json"));
    public static final Style DEEPDARK = new Style(
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_deepdark_geo.json"),
            "chest_deepdark", true, 0.625f, 1.0f,
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_deepdark_double_left_geo.json"),
            Identifier.fromNamespaceAndPath("exfilcraft", "models/chest_deepdark_double_right_geo.json"));

    /** Exponential ease rate (1/s) of the openness approach. */
    private static final float OPEN_RATE = 9f;
    /** Upward lift (blocks) of a spinning lid at full openness. */
    private static final float LID_LIFT = 0.5f;
    /** Spin of a non-hinged lid (degrees about the vertical axis) at full openness. */
    private static final float LID_SPIN_DEG = 270f;
    /** Pitch of a hinged lid (degrees about the hinge's X axis) at full openness. */
    private static final float HINGE_OPEN_DEG = 90f;

    /** Client-only ease state, keyed by block position: current openness and the time
     * it was last updated. Entries are dropped once the chest is fully shut. */
    private static final Map<Long, Float> OPENNESS = new HashMap<>();
    /**
     * Must be kept in step with OPENNESS: both are put and removed together under the same
     * BlockPos.asLong key. Being static, both maps are shared by every style's renderer.
     */
    private static final Map<Long, Long> OPENNESS_MS = new HashMap<>();

    private final Style style;

    /** Values the submit needs, copied out of the block entity so submit() reads no level state. */
    public static final class State extends BlockEntityRenderState {
        public float openness;
        public float facingRadians;
        public Identifier geo;
    }

    public BoneChestRenderer(BlockEntityRendererProvider.Context ctx, Style style) {
        this.style = style;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T be, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        BlockPos pos = be.getBlockPos();
        long key = pos.asLong();
        // Any positive open count means the target is fully open.
        float target = be.getOpenCount() > 0 ? 1f : 0f;
        // Frame-rate independent exponential approach over real elapsed time, with the
        // step clamped to 0.1s and a snap once close enough to the target.
        long nowMs = Util.getMillis();
        // On first sight a chest starts at its target, so a chest already open when it comes into
        // view draws open with no animation. A missing timestamp gives dt = 0.
        float cur = OPENNESS.getOrDefault(key, target);
        long lastMs = OPENNESS_MS.getOrDefault(key, nowMs);
        // A backward clock step gives 0. A long gap is capped at 0.1 s, so one step covers at most
        // 1 - e^-0.9 ≈ 59% of the remaining distance.
        float dt = Math.min(0.1f, Math.max(0f, (nowMs - lastMs) / 1000f));
        // At 60 fps, dt ≈ 0.0167 s, so each frame closes 1 - e^-0.15 ≈ 14% of the gap.
        cur += (target - cur) * (1f - (float) Math.exp(-OPEN_RATE * dt));
        // Without the snap, the exponential never reaches 0, and a shut chest's entry would never
        // be removed.
        if (Math.abs(target - cur) < 0.002f) cur = target;
        // Only a fully shut chest drops its entries; an open one keeps being updated every frame.
        if (cur <= 0f && target == 0f) {
            OPENNESS.remove(key);
            OPENNESS_MS.remove(key);
        } else {
            OPENNESS.put(key, cur);
            OPENNESS_MS.put(key, nowMs);
        }
        state.openness = cur;
        // Turn the model to the block's horizontal facing.
        BlockState bs = be.getBlockState();
        Direction facing = bs.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? bs.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        // NORTH (yRot 180) gives 0, which lets submit skip the facing turn entirely. SOUTH (yRot
        // 0) gives π.
        state.facingRadians = (float) Math.toRadians(180.0f - facing.toYRot());
        // Single or double-chest half, picked by block state.
        state.geo = style.geoFor(bs.hasProperty(ChestBlock.TYPE)
                ? bs.getValue(ChestBlock.TYPE) : ChestType.SINGLE);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn without geometry or when the geometry has no faces.
        if (state.geo == null) return;
        // Each map key becomes the suffix of the texture path, so every key needs a matching
        // texture file.
        Map<String, List<BakedChestGeometry.Face>> byTex = BakedChestGeometry.byTexture(state.geo);
        if (byTex.isEmpty()) return;

        float openness = state.openness;
        // The lid-open motion:
        //  - hinged: pitch about the X axis through (0, hingeY, hingeZ).
        //  - otherwise: spin about the vertical axis through the block centre, plus a lift.
        Quaternionf rotation;
        Vector3f rotPivot;
        Vector3f postShift;
        if (style.hinged()) {
            rotation = new Quaternionf().rotateX((float) Math.toRadians(HINGE_OPEN_DEG * openness));
            rotPivot = new Vector3f(0f, style.hingeY(), style.hingeZ());
            // A hinged lid only pitches; it never lifts.
            postShift = new Vector3f();
        } else {
            rotation = new Quaternionf().rotateY((float) Math.toRadians(LID_SPIN_DEG * openness));
            // Pivot at the block's floor centre. Its y value has no effect on a rotation about Y.
            rotPivot = new Vector3f(0.5f, 0f, 0.5f);
            postShift = new Vector3f(0f, LID_LIFT * openness, 0f);
        }
        // The block's facing is applied after the lid motion, to the whole model.
        Quaternionf facing = state.facingRadians == 0f
                ? null : new Quaternionf().rotateY(state.facingRadians);

        // rotation, rotPivot, postShift and facing are new objects on each submit call, so the
        // deferred lambdas below never share them across frames.
        int light = state.lightCoords;
        for (Map.Entry<String, List<BakedChestGeometry.Face>> e : byTex.entrySet()) {
            // For example, VILLAGE with key k gives exfilcraft:textures/block/chest_village_k.png.
            Identifier tex = Identifier.fromNamespaceAndPath("exfilcraft",
                    "textures/block/" + style.texturePrefix() + "_" + e.getKey() + ".png");
            RenderType rt = RenderTypes.entityCutout(tex);
            List<BakedChestGeometry.Face> faces = e.getValue();
            // The lambda runs when the collector draws, not here. It emits one group's faces under
            // that group's render type.
            collector.submitCustomGeometry(pose, rt, (p, buffer) -> {
                for (BakedChestGeometry.Face f : faces) {
                    emitFace(p, buffer, f, light, rotation, rotPivot, postShift, openness, facing);
                }
            });
        }
    }

    /**
     * Emit one baked face: lid faces are transformed by the open motion, then every
     * face by the facing; normals get the same rotations.
     */
    private static void emitFace(PoseStack.Pose pose, VertexConsumer buffer, BakedChestGeometry.Face f,
                                 int light, Quaternionf rotation, Vector3f rotPivot, Vector3f postShift,
                                 float openness, @Nullable Quaternionf facing) {
        // Only lid faces move, and a shut lid skips the transform.
        boolean animate = f.lid && openness > 0f;
        Vector3f p = new Vector3f();
        Vector3f n = new Vector3f();
        // Every baked face is a quad: px, py, pz, u and v are indexed 0..3.
        for (int k = 0; k < 4; k++) {
            float x = f.px[k], y = f.py[k], z = f.pz[k];
            float nx = f.nx, ny = f.ny, nz = f.nz;
            if (animate) {
                // Translate to the pivot, rotate, translate back, then add the lift. The lift is
                // applied after the rotation so it is not spun.
                p.set(x - rotPivot.x, y - rotPivot.y, z - rotPivot.z);
                rotation.transform(p);
                x = p.x + rotPivot.x + postShift.x;
                y = p.y + rotPivot.y + postShift.y;
                z = p.z + rotPivot.z + postShift.z;
                // Normals get the rotation only, with no translation or lift.
                n.set(nx, ny, nz);
                rotation.transform(n);
                nx = n.x; ny = n.y; nz = n.z;
            }
            if (facing != null) {
                // The facing turn is about the vertical axis through the block centre (0.5, y,
                // 0.5). It comes after the lid motion, so hinge and pivot positions stay in the
                // unturned model frame.
                p.set(x - 0.5f, y, z - 0.5f);
                facing.transform(p);
                x = p.x + 0.5f;
                y = p.y;
                z = p.z + 0.5f;
                n.set(nx, ny, nz);
                facing.transform(n);
                nx = n.x; ny = n.y; nz = n.z;
            }
            // Colour is full white and there is no damage overlay, so the texture alone sets the
            // look.
            buffer.addVertex(pose, x, y, z)
                    .setColor(255, 255, 255, 255)
                    .setUv(f.u[k], f.v[k])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(nx, ny, nz);
        }
    }

    @Override
    public AABB getRenderBoundingBox(T be) {
        // Inflated a block so an opening lid outside the block space isn't culled.
        BlockPos pos = be.getBlockPos();
        // A 3×3×3 block box, big enough for the 0.5 lift and for a lid spinning or pitching beyond
        // the block.
        return new AABB(pos).inflate(1.0);
    }
}
