// Stand-in for Minecraft's class EntityRenderer: extracts an entity into a render state and submits it (nothing is drawn).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.shadowRadius = getShadowRadius(state);
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) submitNameDisplay(state, poseStack, collector, camera);
    }

    protected void submitNameDisplay(S state, PoseStack poseStack, SubmitNodeCollector collector,
                                     CameraRenderState camera) {
    }

    protected float getShadowRadius(S state) {
        return shadowRadius;
    }

    /**
     * Fixed 0 in this stub; Minecraft gives 15 for a burning entity and otherwise reads the block
     * light at pos.
     */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return 0;
    }

    /**
     * Fixed 15 in this stub, where Minecraft reads the level's sky light at pos.
     */
    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return 15;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
