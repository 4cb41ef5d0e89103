package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.VaultDoorBlock;
import com.renrito.exfilcraft.block.VaultDoorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the two sliding leaves of a vault door. How far the door is open is animated here on the
 * client, per block position, and is not read from the block entity.
 */
public class VaultDoorRenderer implements BlockEntityRenderer<VaultDoorBlockEntity, VaultDoorRenderer.State> {

    private static final Identifier TEXTURE =
        Identifier.fromNamespaceAndPath("exfilcraft", "textures/block/vault_door.png");

    // ── Timing ────────────────────────────────────────────────────────────────
    // Time-based exponential approach — frame-rate independent, so the animation
    // reads the same at any frame rate.
    private static final float OPEN_RATE = 1.6f;      // exp rate per second
    // Leaf face spans [0.3125 , 0.6875] across the door's thickness
    private static final float LEAF_TRAVEL = 1.5f;    // each leaf slides this many blocks away from
                                                      // the seam when fully open

    private static final Map<Long, Float> OPENNESS    = new HashMap<>();
    /**
     * Both maps are keyed by BlockPos.asLong() and are written together on every extract, so each
     * position has both a value and a timestamp.
     */
    private static final Map<Long, Long>  OPENNESS_MS = new HashMap<>();

    public VaultDoorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(VaultDoorBlockEntity blockEntity, State state,
                                   float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPos, breakProgress);
        BlockState bs = blockEntity.getBlockState();
        // If the block has no FACING property, the leaves are laid out along the Z axis.
        state.axisX = bs.hasProperty(VaultDoorBlock.FACING)
            && bs.getValue(VaultDoorBlock.FACING).getAxis() == Direction.Axis.X;

        long posKey = blockEntity.getBlockPos().asLong();
        float target = (bs.hasProperty(VaultDoorBlock.OPEN) && bs.getValue(VaultDoorBlock.OPEN)) ? 1f : 0f;
        long now = Util.getMillis();
        // The first time a position is seen, the value starts at the target, so a door that loads
        // already open does not play its animation. The default time of now gives dt = 0.
        float cur = OPENNESS.getOrDefault(posKey, target);
        long last = OPENNESS_MS.getOrDefault(posKey, now);
        // dt is kept in [0, 0.1] s. A clock step backwards gives 0, and a 0.1 s step moves at most
        // 1 - e^-0.16 ≈ 15% of the remaining gap. At 60 fps (dt ≈ 0.0167) each frame closes about
        // 2.6% of the gap.
        float dt = Math.min(0.1f, Math.max(0f, (now - last) / 1000f)); // clamp so a hitch can't fully snap it
        cur += (target - cur) * (1f - (float) Math.exp(-OPEN_RATE * dt)); // exponential approach, frame-rate independent
        // Snapping to the target lets openness reach exactly 1, which submit treats as fully open.
        if (Math.abs(target - cur) < 0.002f) cur = target;               // settle when imperceptibly close
        OPENNESS.put(posKey, cur);
        OPENNESS_MS.put(posKey, now);
        state.openness = cur;
    }

    /**
     * Nothing is drawn once openness reaches 1, so a fully open door shows no leaves at all.
     */
    @Override
    public void submit(State state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState cameraState) {
        // openness is captured here (no BE reference) and read by the geometry lambda
        if (state.openness >= 1f) return;
        RenderType rt = RenderTypes.entityCutout(TEXTURE);
        // Ranges from 0 to 1.5 blocks. For example, openness 0.5 gives a slide of 0.75.
        float slide = LEAF_TRAVEL * state.openness;
        boolean axisX = state.axisX;
        int light = state.lightCoords;
        // Both leaves are submitted as custom geometry in block-local space; each one slides
        // away from the centre seam as openness grows.
        collector.submitCustomGeometry(poseStack, rt, (pose, buf) -> {
            // When closed, the leaves cover -1.0..0.497 and 0.503..2.0, which is three blocks
            // centred on this block with a 0.006 gap at the seam.
            emitLeaf(pose, buf, axisX, -1.0f - slide,  0.497f - slide, light);
            emitLeaf(pose, buf,  axisX,  0.503f + slide,  2.0f + slide, light);
        });
    }

    // Emit one leaf as a closed box spanning a0..a1 along the slide axis (a0 < a1),
    // 3 blocks tall and 0.375 thick.
    private static void emitLeaf(PoseStack.Pose pose, VertexConsumer buf,
                                  boolean axisX,
                                  float a0, float a1, int light) {
        // The leaf runs from one block below to one block above, 3 tall in total. It is 0.375
        // thick and centred at 0.5 across the door.
        final float V0      = -1f;
        final float V1      =  2f;
        final float N_LOW   =  0.3125f;
        final float N_HIGH  =  0.6875f;

        // (along, height, across). Quads wind outward; the two end faces close the box.
        quad(pose, buf, axisX, light, 0, 0, 1,   a0, V0, N_HIGH,  a1, V0, N_HIGH,  a1, V1, N_HIGH,  a0, V1, N_HIGH); // outer
        // The vertex order is the reverse of the outer face, so this face also winds outward with
        // its opposite normal.
        quad(pose, buf, axisX, light, 0, 0,-1,   a1, V0, N_LOW,   a0, V0, N_LOW,   a0, V1, N_LOW,   a1, V1, N_LOW);  // inner
        quad(pose, buf, axisX, light, 1, 0, 0,   a1, V0, N_HIGH,  a1, V0, N_LOW,   a1, V1, N_LOW,   a1, V1, N_HIGH); // +along end
        quad(pose, buf, axisX, light,-1, 0, 0,   a0, V0, N_LOW,   a0, V0, N_HIGH,  a0, V1, N_HIGH,  a0, V1, N_LOW);  // -along end
        quad(pose, buf, axisX, light, 0, 1, 0,   a0, V1, N_HIGH,  a1, V1, N_HIGH,  a1, V1, N_LOW,   a0, V1, N_LOW);  // top
        quad(pose, buf, axisX, light, 0,-1, 0,   a0, V0, N_LOW,   a1, V0, N_LOW,   a1, V0, N_HIGH,  a0, V0, N_HIGH); // bottom
    }

    // Vertices are (along, height, across); axisX turns them a quarter turn about the block centre,
    // so across maps to world x and along to world z reversed. The face
    // normal is shared by all four vertices and remapped the same way. UVs span the full texture.
    private static void quad(PoseStack.Pose pose, VertexConsumer buf, boolean axisX, int light,
                              float nAlong, float nY, float nAcross,
                              float ax, float ay, float acr,
                              float bx, float by, float bcr,
                              float cx, float cy, float ccr,
                              float dx, float dy, float dcr) {
        // Every face maps the full texture. The bottom vertices get v = 1, so the image is
        // upright.
        float[][] verts = {{ax, ay, acr}, {bx, by, bcr}, {cx, cy, ccr}, {dx, dy, dcr}};
        float[][] uvs = {{0f, 1f}, {1f, 1f}, {1f, 0f}, {0f, 0f}};
        // Normals need the same quarter turn as the positions, or lighting would face the
        // wrong way when axisX is true.
        float nx = axisX ? nAcross : nAlong;
        float nz = axisX ? -nAlong : nAcross;
        for (int i = 0; i < 4; i++) {
            float along = verts[i][0], y = verts[i][1], across = verts[i][2];
            float wx = axisX ? across : along;
            float wz = axisX ? 1f - along : across;
            buf.addVertex(pose, wx, y, wz).setColor(255, 255, 255, 255)
               .setUv(uvs[i][0], uvs[i][1])
               .setOverlay(OverlayTexture.NO_OVERLAY)
               .setLight(light).setNormal(nx, nY, nz);
        }
    }

    @Override
    public AABB getRenderBoundingBox(VaultDoorBlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // Leaves reach from -2.5 to 3.5 along the slide axis when open 1.5. Inflating by 3 (giving
        // -3..4) keeps them from being culled.
        return new AABB(pos).inflate(3.0);
    }

    /**
     * Values copied during extract; submit reads only these.
     */
    public static final class State extends BlockEntityRenderState {
        public float openness;
        public boolean axisX;
    }
}
