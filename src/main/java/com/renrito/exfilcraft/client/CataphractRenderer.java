/*
 * Renders the Cataphract on the wither-skeleton body and armour layers. Each frame,
 * extractRenderState copies the entity's disarmoured and shield flags into CataphractRenderState.
 * The anonymous clothing layer then reads the disarmoured flag from that state to decide whether
 * to draw the plates. getArmPose reads the entity directly rather than the state when it picks an
 * arm pose. The plate layer bakes its mesh from the context's model set by CATAPHRACT_OUTER_LAYER,
 * whose geometry createOuterLayer describes.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.CataphractEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.model.monster.skeleton.SkeletonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AbstractSkeletonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.SkeletonClothingLayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Skeleton rendering for the Cataphract: a wither-skeleton body with an outer plate
 * layer ({@link #createOuterLayer()}) drawn through a {@link SkeletonClothingLayer}
 * that is skipped while the entity is disarmoured. {@link #getArmPose} gives the
 * blocking pose while it holds up a shield.
 */
public class CataphractRenderer extends AbstractSkeletonRenderer<CataphractEntity, CataphractRenderState> {
    /**
     * Model-set key that the plate clothing layer looks up; its layer name is "outer".
     */
    public static final ModelLayerLocation CATAPHRACT_OUTER_LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("exfilcraft", "cataphract"), "outer");
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/cataphract.png");
    private static final Identifier OVERLAY = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/cataphract_overlay.png");
    /**
     * Inflating each cube by 0.25 makes the plates sit just outside the body cubes so the two do
     * not overlap at the same depth.
     */
    private static final float PLATE_INFLATION = 0.25F;
    /**
     * The plate mesh is scaled by the same 1.2 factor as the wither-skeleton body, so the plates
     * line up with the larger frame.
     */
    private static final float WITHER_SKELETON_SCALE = 1.2F;

    public CataphractRenderer(EntityRendererProvider.Context context) {
        // The wither-skeleton body and armour layer locations give the base model and the
        // equipment armour models.
        super(context, ModelLayers.WITHER_SKELETON, ModelLayers.WITHER_SKELETON_ARMOR);
        // Plate overlay, hidden while disarmoured.
        this.addLayer(new SkeletonClothingLayer<>(this, context.getModelSet(),
                CATAPHRACT_OUTER_LAYER, OVERLAY) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CataphractRenderState state, float yRot, float xRot) {
                // A disarmoured state skips the whole plate submission, while the body and the
                // other layers still draw.
                if (!state.isDisarmoured) {
                    super.submit(poseStack, collector, lightCoords, state, yRot, xRot);
                }
            }
        });
    }

    /**
     * The outer plate layer: a humanoid mesh inflated by {@link #PLATE_INFLATION} and
     * scaled by {@link #WITHER_SKELETON_SCALE}.
     */
    public static LayerDefinition createOuterLayer() {
        // The humanoid mesh is laid out against a 64 by 32 texture, so the overlay's UVs must
        // follow that size.
        return LayerDefinition.create(
                HumanoidModel.createMesh(new CubeDeformation(PLATE_INFLATION), 0.0F), 64, 32)
                .apply(MeshTransformer.scaling(WITHER_SKELETON_SCALE));
    }

    @Override
    public Identifier getTextureLocation(CataphractRenderState state) {
        return TEXTURE;
    }

    @Override
    public CataphractRenderState createRenderState() {
        return new CataphractRenderState();
    }

    @Override
    public void extractRenderState(CataphractEntity knight, CataphractRenderState state, float partialTick) {
        // super fills the skeleton fields, including isAggressive, before they are masked below.
        // Calling it later would let it overwrite the mask.
        super.extractRenderState(knight, state, partialTick);
        state.isDisarmoured = knight.isDisarmoured();
        // The copied shield flag both feeds the mask below and stays in the state for the rest of
        // the frame.
        state.isUsingShield = knight.isUsingShield();
        // No aggressive pose while the shield is up.
        state.isAggressive &= !state.isUsingShield;
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(CataphractEntity knight, HumanoidArm arm) {
        // Returns BLOCK only when the entity is using its shield and the arm's item has the
        // BLOCKS_ATTACKS component. In every other case it returns EMPTY, whatever the arm holds.
        ItemStack held = knight.getItemHeldByArm(arm);
        return knight.isUsingShield() && held.has(DataComponents.BLOCKS_ATTACKS)
                ? HumanoidModel.ArmPose.BLOCK
                : HumanoidModel.ArmPose.EMPTY;
    }
}
