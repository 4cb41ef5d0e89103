/*
 * Draws a coloured beacon-style beam straight up from an air-drop crate. extractRenderState copies
 * the crate's tier, or -1 when the beam server rule is not above zero, plus a time value that
 * repeats every 40 game ticks. submit draws nothing for a negative tier. Otherwise it queues two
 * beam columns, a solid inner one and a wider translucent glow, each built face by face through
 * column, side and vertex. Off-screen rendering, a 256-block view distance and a bounding box
 * stretched up the beam's height keep the beam visible when the crate block itself is out of view.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.config.ServerRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The marker beam over a tiered air-drop crate, in the tier's colour (amber, orange, red, as the
 * drop flares), while the crate carries a beam tier and the server allows beams.
 */
public class AirDropCrateRenderer implements BlockEntityRenderer<AirDropCrateBlockEntity, AirDropCrateRenderer.State> {
    /** How far the beam reaches above the crate, in blocks. */
    private static final float BEAM_HEIGHT = 256.0F;

    /**
     * The context is not needed because the beam uses only the vanilla beacon texture.
     */
    public AirDropCrateRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** The crate's beam tier (-1 for none) and the level time the beam scrolls by. */
    public static final class State extends BlockEntityRenderState {
        int tier = -1;
        float animationTime;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AirDropCrateBlockEntity crate, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(crate, state, partialTick, cameraPos, breakProgress);
        // The rule is read as a number, and only a value above zero allows beams; otherwise tier
        // -1 tells submit to skip drawing.
        state.tier = ServerRules.d(ServerRules.Rule.AIR_DROP_BEACON_BEAM) > 0.0 ? crate.tier() : -1;
        // With game time 1234 and a partial tick of 0.5, this gives 1234 mod 40 = 34, so 34.5;
        // without a level the time stays 0 and the beam does not scroll.
        state.animationTime = crate.getLevel() == null ? 0.0F
                : Math.floorMod(crate.getLevel().getGameTime(), 40L) + partialTick;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.tier < 0) return;
        // tierColor returns RGB only, so full alpha is added here for the solid inner column.
        int color = ARGB.opaque(tierColor(state.tier));
        poseStack.pushPose();
        // The beam starts at the centre of the crate's top face.
        poseStack.translate(0.5F, 1.0F, 0.5F);
        // Time 34.5 gives -6.9, whose fraction is 0.1; because 40 × 0.2 is a whole 8, wrapping the
        // time back to 0 leaves the fraction unchanged, so the beam never jumps.
        float scroll = Mth.frac(-state.animationTime * 0.2F);
        float r = 0.2F;
        collector.submitCustomGeometry(poseStack, RenderTypes.beaconBeam(BeaconRenderer.BEAM_LOCATION, false),
                (pose, buffer) -> column(pose, buffer, color, r, scroll));
        // The glow uses the same colour with alpha 32 of 255 and is drawn with the translucent
        // beam render type.
        int glow = ARGB.color(32, color);
        collector.submitCustomGeometry(poseStack, RenderTypes.beaconBeam(BeaconRenderer.BEAM_LOCATION, true),
                (pose, buffer) -> column(pose, buffer, glow, 0.25F, scroll));
        poseStack.popPose();
    }

    /** Amber, orange, then red for any higher tier. */
    private static int tierColor(int tier) {
        return switch (tier) {
            case 0 -> 0xFFEA00;
            case 1 -> 0xFF8800;
            default -> 0xFF2222;
        };
    }

    /** Four side faces of a square column of half-width r, with no caps. */
    private static void column(PoseStack.Pose pose, VertexConsumer buffer, int color, float r, float scroll) {
        // V spans BEAM_HEIGHT × 0.1 / r texture repeats, which is 128 for the 0.2 inner column and
        // 102.4 for the 0.25 glow, and the scroll shifts the whole range.
        float v0 = scroll - 1.0F;
        float v1 = v0 + BEAM_HEIGHT * 0.5F / r * 0.2F;
        // The corners go round the square in order, (-r,-r), (r,-r), (r,r), (-r,r), so the four
        // calls cover each side exactly once.
        side(pose, buffer, color, -r, -r, r, -r, v0, v1);
        side(pose, buffer, color, r, -r, r, r, v0, v1);
        side(pose, buffer, color, r, r, -r, r, v0, v1);
        side(pose, buffer, color, -r, r, -r, -r, v0, v1);
    }

    private static void side(PoseStack.Pose pose, VertexConsumer buffer, int color,
                             float ax, float az, float bx, float bz, float v0, float v1) {
        // Top, bottom, bottom, top makes one quad whose U runs from 1 to 0 across the side and
        // whose V runs from v0 at the base to v1 at the top.
        vertex(pose, buffer, color, ax, BEAM_HEIGHT, az, 1.0F, v1);
        vertex(pose, buffer, color, ax, 0.0F, az, 1.0F, v0);
        vertex(pose, buffer, color, bx, 0.0F, bz, 0.0F, v0);
        vertex(pose, buffer, color, bx, BEAM_HEIGHT, bz, 0.0F, v1);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, int color, float x, float y, float z,
                               float u, float v) {
        // 0xF000F0 is full block light and full sky light, so the beam looks equally bright in any
        // surroundings.
        buffer.addVertex(pose, x, y, z).setColor(color).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /** The beam reaches far beyond the block, so it must still draw when the crate is off screen. */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        // The distance in blocks up to which the beam is still drawn.
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(AirDropCrateBlockEntity crate) {
        // The crate's block is extended 256 upward so that the culling box covers the whole beam.
        return new AABB(crate.getBlockPos()).expandTowards(0.0, BEAM_HEIGHT, 0.0);
    }
}
