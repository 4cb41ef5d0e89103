/*
 * Draws the patterned blanket for placed beds by splitting each frame into two steps.
 * extractRenderState copies the block entity's facing, colour and patterns into a State, and
 * submit hands those values to PatternedBedBlanket.submit. Only a foot-half block whose pattern
 * list is not empty sets State.draw, so head blocks and plain beds draw nothing. The blanket is
 * anchored outside the foot block, so the cull box is widened to keep it from being culled while
 * still visible.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.PatternedBedBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Block-entity renderer that draws the patterned blanket from the foot half of a patterned bed.
 */
public class PatternedBedRenderer implements BlockEntityRenderer<PatternedBedBlockEntity, PatternedBedRenderer.State> {
    /**
     * Both fields are set once in the constructor and shared by every bed this renderer draws; the
     * blanket is the model baked from PatternedBedBlanket.LAYER.
     */
    private final SpriteGetter sprites;
    private final Model<Unit> blanket;

    /**
     * Per-frame snapshot that extractRenderState fills and submit reads; baseColor and patterns
     * start at WHITE and EMPTY so they are non-null before any extraction.
     */
    public static final class State extends BlockEntityRenderState {
        public boolean draw;
        public float anchorX;
        public float anchorZ;
        public float yaw;
        public DyeColor baseColor = DyeColor.WHITE;
        public BannerPatternLayers patterns = BannerPatternLayers.EMPTY;
    }

    public PatternedBedRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
        this.blanket = PatternedBedBlanket.model(context.bakeLayer(PatternedBedBlanket.LAYER));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PatternedBedBlockEntity bed, State state, float partialTicks, Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills the inherited fields, including lightCoords and breakProgress,
        // which submit later passes to the blanket.
        BlockEntityRenderer.super.extractRenderState(bed, state, partialTicks, cameraPos, breakProgress);

        BlockState blockState = bed.getBlockState();

        // Only the foot half carries the blanket and only once it has a pattern; otherwise state.draw stays false.
        state.draw = blockState.hasProperty(BedBlock.PART)
                && blockState.getValue(BedBlock.PART) == BedPart.FOOT
                && !bed.patterns().layers().isEmpty();
        // On this path the anchor, yaw, colour and pattern fields keep whatever they held before;
        // submit never reads them because draw is false.
        if (!state.draw) {
            return;
        }

        // Anchor the blanket relative to the foot block, offset along the bed's facing.
        Direction facing = blockState.getValue(BedBlock.FACING);
        // Worked example: a foot facing NORTH has step (0, -1), so the anchor is (0.5, -1.0), one
        // and a half blocks from the foot's centre toward the facing, and yaw is SOUTH's rotation,
        // 0 degrees.
        state.anchorX = 0.5F + facing.getStepX() * 1.5F;
        state.anchorZ = 0.5F + facing.getStepZ() * 1.5F;
        state.yaw = facing.getOpposite().toYRot();
        state.baseColor = bed.bannerColor();
        state.patterns = bed.patterns();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Mirrors the extraction check, so heads and unpatterned feet submit nothing.
        if (!state.draw) {
            return;
        }
        PatternedBedBlanket.submit(
                this.sprites, this.blanket, poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY,
                state.anchorX, state.anchorZ, state.yaw,
                state.baseColor, state.patterns, state.breakProgress);
    }

    /**
     * The two corner positions enclose a 3 by 2 by 3 block box centred horizontally on the foot,
     * so the head block is inside it whichever way the bed faces.
     */
    @Override
    public AABB getRenderBoundingBox(PatternedBedBlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // The blanket reaches past the foot block, so widen the cull box around it.
        return AABB.encapsulatingFullBlocks(pos.offset(-1, 0, -1), pos.offset(1, 1, 1));
    }

}
