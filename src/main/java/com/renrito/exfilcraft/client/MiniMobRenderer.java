package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniMobEntity;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class MiniMobRenderer
        extends EntityRenderer<MiniMobEntity, LivingEntityRenderState> {

    private final MiniCatalog.Entry row;

    private @Nullable LivingEntity display;

    public MiniMobRenderer(EntityRendererProvider.Context context, MiniCatalog.Entry row) {
        super(context);
        this.row = row;
        // Shadow is half the entry's width but never below 0.15; e.g. width 0.6 gives 0.3, width
        // 0.2 gives 0.15.
        this.shadowRadius = Math.max(0.15F, row.width() * 0.5F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        LivingEntityRenderer<?, ?, ?> source = sourceRenderer();
        // The state comes from the source renderer so its subclass is the one that renderer's
        // extract and submit expect; the plain state is only a fallback.
        return source == null ? new LivingEntityRenderState() : source.createRenderState();
    }

    @Override
    public void extractRenderState(MiniMobEntity entity, LivingEntityRenderState state, float partial) {
        LivingEntityRenderer source = sourceRenderer();
        // Reads the field directly: the sourceRenderer() call just above has already refreshed it
        // through standIn().
        LivingEntity stand = display;

        if (source == null || stand == null) {
            super.extractRenderState(entity, state, partial);
            state.isInvisible = true;
            return;
        }

        stampStandIn(stand, entity);
        source.extractRenderState(stand, state, partial);
        MiniStandIn.dressStateAnimated(state, entity.getId());

        // Walk animation is taken from the mini itself, since stampStandIn does not copy it.
        state.walkAnimationPos = entity.walkAnimation.position(partial);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partial);

        state.entityType = entity.getType();

        // Multiplies instead of replacing, keeping any scale the source renderer derived; e.g.
        // source 1.0 with entry scale 0.3 gives 0.3.
        state.scale *= row.scale();

        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
    }


    /**
     * Copies both current and previous values, so the source renderer's partial-tick interpolation
     * follows the mini's motion.
     */
    private static void stampStandIn(LivingEntity stand, MiniMobEntity mini) {
        stand.setPosRaw(mini.getX(), mini.getY(), mini.getZ());
        stand.xOld = mini.xOld;
        stand.yOld = mini.yOld;
        stand.zOld = mini.zOld;
        stand.setYRot(mini.getYRot());
        stand.yRotO = mini.yRotO;
        stand.setXRot(mini.getXRot());
        stand.xRotO = mini.xRotO;
        stand.yBodyRot = mini.yBodyRot;
        stand.yBodyRotO = mini.yBodyRotO;
        stand.yHeadRot = mini.yHeadRot;
        stand.yHeadRotO = mini.yHeadRotO;
        stand.tickCount = mini.tickCount;
        stand.setOnGround(mini.onGround());
    }

    @Override
    public void submit(LivingEntityRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        LivingEntityRenderer source = sourceRenderer();
        if (source != null && !state.isInvisible) {




            source.submit(state, pose, collector, camera);
        } else {
            super.submit(state, pose, collector, camera);
        }
    }

    public float scale() {
        return row.scale();
    }

    public @Nullable LivingEntityRenderer<?, ?, ?> sourceRenderer() {
        LivingEntity stand = standIn();
        if (stand == null) return null;
        EntityRenderer<?, ?> renderer = entityRenderDispatcher.getRenderer(stand);
        return renderer instanceof LivingEntityRenderer<?, ?, ?> living ? living : null;
    }

    private @Nullable LivingEntity standIn() {
        Level level = Minecraft.getInstance().level;
        if (level == null) return null;
        if (display == null || display.level() != level) {
            display = MiniStandIn.create(row, level);
        }
        return display;
    }
}
