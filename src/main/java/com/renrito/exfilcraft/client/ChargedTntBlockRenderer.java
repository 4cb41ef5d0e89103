/*
 * Draws the armed crate's energy shell as a block entity render. It keeps no per-entity data: a
 * bare BlockEntityRenderState is created, and the shell animation runs from the wall clock. As a
 * result, every armed crate pulses in step.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.ChargedTntBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Util;
import net.minecraft.world.phys.AABB;

/**
 * The armed crate's world render: draws the shared {@link EnergyShell} around the block.
 */
public class ChargedTntBlockRenderer implements BlockEntityRenderer<ChargedTntBlockEntity, BlockEntityRenderState> {
    public ChargedTntBlockRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Dividing milliseconds by 50 gives ticks at 20 per second, so 1000 ms becomes 20.0. The
        // fraction keeps the motion smooth between ticks.
        EnergyShell.submit(poseStack, collector, Util.getMillis() / 50.0f);
    }

    @Override
    public AABB getRenderBoundingBox(ChargedTntBlockEntity blockEntity) {
        // Growing the box by an eighth of a block on each side, from -0.125 to 1.125, covers the
        // shell's overhang. Without it, the shell could be culled while the block's own edges are
        // off screen.
        return AABB.encapsulatingFullBlocks(blockEntity.getBlockPos(), blockEntity.getBlockPos()).inflate(1.0 / 8.0);
    }
}
