/*
 * Resolves how a catalog fish shape is drawn: layer gives the model-layer location for a fish id,
 * bodyLayer gives the shape's layer-definition builder, and model gives the constructor that turns
 * a baked root part into a model. The three are independent static lookups with no shared state.
 */
package com.renrito.exfilcraft.client.fish;

import com.renrito.exfilcraft.entity.fish.FishCatalog;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.model.animal.fish.SalmonModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Factory that maps a catalog {@link FishCatalog.Shape} to its model instance and layer definition. */
public final class FishModels {

    private FishModels() {}

    /** The model-layer location for a fish, keyed by its id ({@code exfilcraft:<id>#main}). */
    public static ModelLayerLocation layer(String fishId) {
        // For example, fishId "pike" yields location exfilcraft:pike with layer name main.
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("exfilcraft", fishId), "main");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Function<ModelPart, FishModel<LivingEntityRenderState>> model(FishCatalog.Shape shape) {
        return switch (shape) {
            // Function is invariant in its result type, so a constructor returning a ray subclass
            // is not a Function producing FishModel; the raw cast bridges this, which is why the
            // warnings are suppressed.
            case ELECTRIC_RAY -> (Function) (Function<ModelPart, ElectricRayModel>) ElectricRayModel::new;
            case STINGRAY -> (Function) (Function<ModelPart, StingRayModel>) StingRayModel::new;
            case MANTA_RAY -> (Function) (Function<ModelPart, MantaRayModel>) MantaRayModel::new;
            // Every non-ray shape uses the plain FishModel constructor; those shapes differ only
            // through bodyLayer's geometry.
            default -> FishModel::new;
        };
    }

    public static Supplier<LayerDefinition> bodyLayer(FishCatalog.Shape shape) {
        // This switch expression has no default, so the compiler rejects it unless every Shape
        // constant has a case.
        return switch (shape) {
            case SALMON -> SalmonModel::createBodyLayer;
            case PIKE -> PikeModel::createBodyLayer;
            case ANGELFISH -> AngelfishModel::createBodyLayer;
            case ANGLERFISH -> AnglerfishModel::createBodyLayer;
            case LAMPREY -> LampreyModel::createBodyLayer;
            case SIAMESE -> SiameseFightingFishModel::createBodyLayer;
            case STARGAZER -> StargazerModel::createBodyLayer;
            case ELECTRIC_RAY -> ElectricRayModel::createBodyLayer;
            case STINGRAY -> StingRayModel::createBodyLayer;
            case MANTA_RAY -> MantaRayModel::createBodyLayer;
            case SMALL -> SmallFishModel::createBodyLayer;
            case FAT -> FatFishModel::createBodyLayer;
            case TALL -> TallFishModel::createBodyLayer;
            case LONG -> LongFishModel::createBodyLayer;
        };
    }
}
