/*
 * Draws the item in the fossil block entity's first slot as a half-size model placed inside the
 * block and turned to match the block's facing. Rendering runs in two phases. extractRenderState
 * copies the facing, a light value and a freshly resolved item render state into a
 * VillagerFossilRenderState. submit later reads only that state to position, rotate, scale and
 * queue the item, so it relies on extraction having filled items[0] first.
 */
package com.renrito.exfilcraft.client.archeology;

import com.renrito.exfilcraft.archeology.block.VillagerFossilBlock;
import com.renrito.exfilcraft.archeology.entity.VillagerFossilBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.HashCommon;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VillagerFossilBlockEntityRenderer
        implements BlockEntityRenderer<VillagerFossilBlockEntity, VillagerFossilRenderState> {

    /**
     * Taken from the provider context once and reused for every extraction.
     */
    private final ItemModelResolver itemModelResolver;

    public VillagerFossilBlockEntityRenderer(
            BlockEntityRendererProvider.Context context
    ) {
        this.itemModelResolver =
                context.itemModelResolver();
    }

    @Override
    public @NotNull VillagerFossilRenderState createRenderState() {
        return new VillagerFossilRenderState();
    }

    @Override
    public void extractRenderState(
            @NotNull VillagerFossilBlockEntity blockEntity,
            @NotNull VillagerFossilRenderState state,
            float partialTicks,
            @NotNull Vec3 cameraPosition,
            @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        // Lets the interface's default extraction fill the shared state before the fossil-specific
        // fields are added.
        BlockEntityRenderer.super.extractRenderState(
                blockEntity,
                state,
                partialTicks,
                cameraPosition,
                breakProgress
        );

        // Facing must be read before the light below, because the light sample uses state.facing
        // to pick its position.
        state.facing =
                blockEntity.getBlockState()
                        .getValue(
                                VillagerFossilBlock.FACING
                        );

        // Light is sampled at the neighbouring block on the facing side, not at the fossil's own
        // position; with no level attached, a fixed fallback value is used instead.
        state.lightCoords =
                blockEntity.getLevel() != null
                        ? LightCoordsUtil.getLightCoords(
                        blockEntity.getLevel(),
                        blockEntity.getBlockPos()
                                .relative(state.facing)
                )
                        : 15728880;

        // A new item render state is built on every extraction, so the one stored for the previous
        // frame is replaced rather than changed.
        ItemStackRenderState itemRenderState =
                new ItemStackRenderState();

        // Resolves the stack in slot 0 for the fixed display context; the last argument is a seed
        // hashed from the packed block position, so a given block always passes the same seed.
        this.itemModelResolver.updateForTopItem(
                itemRenderState,
                blockEntity.getItem(0),
                ItemDisplayContext.FIXED,
                blockEntity.getLevel(),
                blockEntity,
                HashCommon.long2int(
                        blockEntity
                                .getBlockPos()
                                .asLong()
                )
        );

        state.items[0] = itemRenderState;
    }

    @Override
    public void submit(
            VillagerFossilRenderState state,
            PoseStack poseStack,
            @NotNull SubmitNodeCollector collector,
            @NotNull CameraRenderState camera
    ) {
        ItemStackRenderState itemRenderState =
                state.items[0];

        // The translate, rotate and scale below hold only until the matching pop, so later draws
        // sharing this pose stack are unaffected.
        poseStack.pushPose();

        // Each horizontal case moves the item a quarter block from the centre toward the facing
        // side at height 0.95 and then turns it; for example, EAST uses x = 0.75 with a -90 degree
        // yaw, while NORTH uses z = 0.25 and keeps its default orientation.
        switch (state.facing) {
            case NORTH -> {
                poseStack.translate(
                        0.5F,
                        0.95F,
                        0.25F
                );

            }

            case SOUTH -> {
                poseStack.translate(
                        0.5F,
                        0.95F,
                        0.75F
                );

                poseStack.mulPose(
                        Axis.YP.rotationDegrees(
                                180.0F
                        )
                );
            }

            case EAST -> {
                poseStack.translate(
                        0.75F,
                        0.95F,
                        0.5F
                );

                poseStack.mulPose(
                        Axis.YP.rotationDegrees(
                                -90.0F
                        )
                );
            }

            case WEST -> {
                poseStack.translate(
                        0.25F,
                        0.95F,
                        0.5F
                );

                poseStack.mulPose(
                        Axis.YP.rotationDegrees(
                                90.0F
                        )
                );
            }

            default -> {
                poseStack.mulPose(
                        Axis.YP.rotationDegrees(
                                -90.0F
                        )
                );
            }
        }


        // Scaling comes after the move and turn, so it halves the item around the point just
        // chosen instead of shifting that point.
        poseStack.scale(
                0.5F,
                0.5F,
                0.5F
        );

        // Queues the item with the light captured at extraction and no overlay texture.
        itemRenderState.submit(
                poseStack,
                collector,

                state.lightCoords,

                OverlayTexture.NO_OVERLAY,

                0
        );

        poseStack.popPose();
    }
}
