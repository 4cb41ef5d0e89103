/*
 * Draws a mob's model as an item model, scaled and centred to fit one block cell. Both drawing and
 * extent queries first call resolve(), which builds the entity through MiniStandIn for the current
 * client level, takes its living renderer, model, layers and texture, and freezes a render state
 * in a neutral pose. The measured bounds set the centre offset and scale, which pose() applies.
 * The results are cached until the client's level object changes. Unbaked reads a catalog key from
 * a single "mini" string field and bakes by looking it up in MiniCatalog.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.mixin.client.LivingEntityRendererLayersAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Renders a mini's source mob as a special item model, fitted and centred in the unit cell. */
public class MiniMobSpecialRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "mini");

    /**
     * Size, in blocks, that the longest span of a non-cube-like model is scaled to.
     */
    private static final float TARGET_BLOCKS = 1.0F;

    /** Models whose spans are nearly equal on every axis are fitted to a smaller size. */
    private static final float CUBE_TARGET_BLOCKS = 0.7F;

    /**
     * A model counts as cube-like when its shortest span divided by its longest span is at least
     * this ratio.
     */
    private static final float CUBE_ASPECT = 0.65F;

    /**
     * When null, resolve() always fails and nothing is drawn or measured.
     */
    private final MiniCatalog.@Nullable Entry row;

    /**
     * Level the cached values were built for; a different level object forces resolve() to rebuild
     * them.
     */
    private @Nullable Level resolvedFor;
    private @Nullable EntityModel<LivingEntityRenderState> model;
    private @Nullable LivingEntityRenderState state;

    /**
     * Copied from the renderer on each rebuild and cleared first, so layers never pile up across
     * rebuilds.
     */
    private final List<RenderLayer<?, ?>> layers = new ArrayList<>();
    private @Nullable Identifier texture;
    private float fitScale = 1.0F;
    private float centerX;
    private float centerY;
    private float centerZ;

    public MiniMobSpecialRenderer(MiniCatalog.@Nullable Entry row) {
        this.row = row;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector,
                       int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        if (!resolve()) return;

        pose.pushPose();
        pose(pose);

        submitModel(collector, model, state, pose, texture, lightCoords, outlineColor);
        model.setupAnim(state);
        // Layers get the zeroed yaw and pitch from the frozen state, so they match the model's
        // fixed pose.
        for (RenderLayer layer : layers) {
            layer.submit(pose, collector, lightCoords, state, state.yRot, state.xRot);
        }

        pose.popPose();
    }

    public void getExtents(Consumer<Vector3fc> vertices) {
        if (!resolve()) return;

        PoseStack pose = new PoseStack();
        pose(pose);
        model.setupAnim(state);
        model.root().getExtentsForGui(pose, vertices);
    }

    private void pose(PoseStack pose) {
        // Steps run in reverse on the model: first its bounds midpoint moves to the origin, then
        // it is scaled and flipped on X and Y, as living entity renderers do, and finally it is
        // moved to the middle of the unit cell.
        pose.translate(0.5F, 0.5F, 0.5F);


        pose.scale(-fitScale, -fitScale, fitScale);

        pose.translate(-centerX, -centerY, -centerZ);
    }

    private static void submitModel(SubmitNodeCollector collector, Model<?> model, Object state,
                                    PoseStack pose, Identifier texture,
                                    int lightCoords, int outlineColor) {
        collector.submitModel(
                model, state, pose, texture,
                lightCoords, OverlayTexture.NO_OVERLAY, outlineColor, null
        );
    }

    private boolean resolve() {
        if (row == null) return false;

        Level level = Minecraft.getInstance().level;
        if (level == null) return false;
        // Cache hit: the same level as the last successful build.
        if (model != null && resolvedFor == level) return true;

        LivingEntity stand = MiniStandIn.create(row, level);
        if (stand == null) return false;

        EntityRenderer<?, ?> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(stand);
        if (!(renderer instanceof LivingEntityRenderer living)) return false;

        LivingEntityRenderState built = (LivingEntityRenderState) living.createRenderState();
        // Pose, animation, scale, labels, shadows and outline are then reset, so the icon does not
        // follow the live entity's state.
        living.extractRenderState(stand, built, 0.0F);
        built.bodyRot = 0.0F;
        built.yRot = 0.0F;
        built.xRot = 0.0F;
        built.walkAnimationPos = 0.0F;
        built.walkAnimationSpeed = 0.0F;
        built.ageInTicks = 0.0F;
        built.scale = 1.0F;
        built.nameTag = null;
        built.scoreText = null;
        built.shadowPieces.clear();
        built.outlineColor = 0;
        MiniStandIn.dressState(built);

        EntityModel sourceModel = living.getModel();
        MiniFit.Bounds bounds = MiniFit.measure(living, built, new PoseStack());
        // On failure nothing is cached, so the next call tries again.
        if (!bounds.measured()) return false;

        this.centerX = bounds.midX();
        this.centerY = bounds.midY();
        this.centerZ = bounds.midZ();

        layers.clear();
        layers.addAll(((LivingEntityRendererLayersAccessor) living).getLayers());

        float span = Math.max(bounds.spanX(), Math.max(bounds.spanY(), bounds.spanZ()));
        float least = Math.min(bounds.spanX(), Math.min(bounds.spanY(), bounds.spanZ()));
        // Example: spans 2.0, 1.0 and 0.5 give a ratio of 0.25, so the target is 1.0 and fitScale
        // is 0.5. Spans 1.0, 0.8 and 0.9 give 0.8, so the target is 0.7 and fitScale is 0.7. A
        // span near zero keeps a scale of 1 and avoids dividing by it.
        float target = span > 1.0E-4F && least / span >= CUBE_ASPECT
                ? CUBE_TARGET_BLOCKS : TARGET_BLOCKS;
        fitScale = span > 1.0E-4F ? target / span : 1.0F;
        texture = living.getTextureLocation(built);
        state = built;
        model = sourceModel;
        // Set last, so a build that returned early never marks the level as resolved.
        resolvedFor = level;
        return true;
    }

    public record Unbaked(String mini) implements NoDataSpecialModelRenderer.Unbaked {

        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(
                i -> i.group(
                        Codec.STRING.fieldOf("mini").forGetter(Unbaked::mini)
                ).apply(i, Unbaked::new)
        );

        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public MiniMobSpecialRenderer bake(SpecialModelRenderer.BakingContext ctx) {
            // If the lookup yields null, the baked renderer draws nothing.
            return new MiniMobSpecialRenderer(MiniCatalog.get(mini));
        }
    }
}
