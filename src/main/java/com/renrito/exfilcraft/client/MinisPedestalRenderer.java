package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.block.MinisPedestalBlock;
import com.renrito.exfilcraft.block.MinisPedestalBlockEntity;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.item.MiniItem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Displays the mini for whatever mini item is on the pedestal.
 *
 * A cached instance of the mini's entity type is posed on top of the block
 * and fed through the entity render dispatcher.
 */
public class MinisPedestalRenderer implements BlockEntityRenderer<MinisPedestalBlockEntity, MinisPedestalRenderer.State> {
    private final EntityRenderDispatcher entityRenderer;

    /** Per-frame snapshot: whatever EntityRenderState the dispatcher extracted
     *  for our cached mob, plus nothing else - submit just forwards it through. */
    public static final class State extends BlockEntityRenderState {
        @Nullable EntityRenderState mini;
    }

    /** One cached display entity per EntityType, rebuilt when the level changes. */
    private final Map<EntityType<?>, AbstractMiniEntity> displays = new HashMap<>();

    public MinisPedestalRenderer(BlockEntityRendererProvider.Context ctx) {
        this.entityRenderer = ctx.entityRenderer();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MinisPedestalBlockEntity be, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        // Cleared before any early return, so an empty or non-mini pedestal draws nothing instead
        // of an earlier frame's mob.
        state.mini = null;
        Level level = be.getLevel();
        if (level == null || be.isEmpty()) return;
        // There is one cached entity per type, shared by every pedestal showing that type. It is
        // posed and extracted in one go here, so each pedestal's snapshot is taken before the next
        // pedestal moves it.
        AbstractMiniEntity display = displayFor(level, be.getMini());
        if (display == null) return;

        BlockPos pos = be.getBlockPos();
        float yaw = be.getBlockState().getValue(MinisPedestalBlock.FACING).toYRot();
        // Stand the mob on top of the pedestal, facing the block's direction.
        display.snapTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, yaw, 0.0F);
        // Old position and rotation match the new ones, so partial-tick interpolation doesn't
        // slide the mob from another pedestal's spot.
        display.setOldPosAndRot();
        display.setYBodyRot(yaw);
        // The old body and head yaws are set too, so interpolating between old and new still gives
        // exactly this yaw.
        display.yBodyRotO = yaw;
        display.yHeadRot = yaw;
        display.yHeadRotO = yaw;
        // Drive age-based idle animations from the world time.
        display.tickCount = (int) (level.getGameTime() % 24000L);

        // Let the dispatcher extract the full render state for the display entity.
        state.mini = this.entityRenderer.extractEntity(display, partialTick);
        // Light the mob with the pedestal's own light.
        state.mini.lightCoords = state.lightCoords;
        // No shadow for the display mob.
        state.mini.shadowPieces.clear();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.mini == null) return;
        pose.pushPose();
        // Stand the mob on the block's surface, centered.
        pose.translate(0.5F, 1.0F, 0.5F);
        this.entityRenderer.submit(state.mini, camera, 0.0, 0.0, 0.0, pose, collector);
        pose.popPose();
    }

    @Nullable
    private AbstractMiniEntity displayFor(Level level, ItemStack stack) {
        if (!(stack.getItem() instanceof MiniItem miniItem)) return null;
        EntityType<? extends AbstractMiniEntity> type = miniItem.miniType();
        AbstractMiniEntity display = this.displays.get(type);
        // A cached entity from a different level is replaced, not reused.
        if (display == null || display.level() != level) {
            display = type.create(level, EntitySpawnReason.LOAD);
            // Nothing is cached when creation fails, so it is retried on the next frame.
            if (display == null) return null;
            // setId(-1): never collides with a real entity id.
            display.setId(-1);
            this.displays.put(type, display);
        }
        return display;
    }

    @Override
    public AABB getRenderBoundingBox(MinisPedestalBlockEntity be) {
        // The box spans x−1..x+2, y..y+3 and z−1..z+2, a 3 × 3 × 3 block volume.
        BlockPos pos = be.getBlockPos();
        // Generous +/-1 block horizontally + 3 tall, so the mob isn't culled early.
        return new AABB(pos.getX() - 1.0, pos.getY(), pos.getZ() - 1.0,
            pos.getX() + 2.0, pos.getY() + 3.0, pos.getZ() + 2.0);
    }
}
