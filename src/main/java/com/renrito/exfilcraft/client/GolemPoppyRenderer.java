/*
 * Draws a block entity as the Golem Poppy item model in two phases. extractRenderState copies the
 * base data (including light), whether the block is the potted variant, and a resolved item model
 * into a State. submit then places that model at the block center, raised and shrunk when potted.
 * Only the State is read during submit, never the block entity.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.GolemPoppyBlockEntity;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the Golem Poppy item model at its block, shrunk and raised slightly when potted.
 */
public class GolemPoppyRenderer implements BlockEntityRenderer<GolemPoppyBlockEntity, GolemPoppyRenderer.State> {

    private final ItemModelResolver itemModelResolver;

    public GolemPoppyRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemModelResolver = ctx.itemModelResolver();
    }

    /**
     * Per-frame snapshot passed from extraction to submission: item holds the resolved model, and
     * potted picks the transform.
     */
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        boolean potted;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            GolemPoppyBlockEntity be,
            State state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        // This runs first so that base fields such as lightCoords, which submit uses, are filled
        // in.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        // Without a level no item model is resolved, so item stays empty in a new State and submit
        // draws nothing.
        if (be.getLevel() == null) {
            return;
        }
        state.potted = be.getBlockState().is((Block) ModBlocks.POTTED_GOLEM_POPPY.get());
        // The packed block position is truncated to int, so a given block keeps the same seed from
        // frame to frame.
        int seed = (int) be.getBlockPos().asLong();
        itemModelResolver.updateForTopItem(
                state.item,
                new ItemStack((ItemLike) ModItems.GOLEM_POPPY.get()),
                ItemDisplayContext.FIXED,
                be.getLevel(),
                null,
                seed);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.item.isEmpty()) {
            return;
        }
        pose.pushPose();
        // When potted, the center is raised to 0.55 and the model is scaled to 70%. Otherwise it
        // sits at the plain block center at full size.
        if (state.potted) {
            pose.translate(0.5F, 0.55F, 0.5F);
            pose.scale(0.7F, 0.7F, 0.7F);
        } else {
            pose.translate(0.5F, 0.5F, 0.5F);
        }
        state.item.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }
}
