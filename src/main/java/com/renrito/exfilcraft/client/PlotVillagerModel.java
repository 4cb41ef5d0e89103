package com.renrito.exfilcraft.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

/**
 * The plot villager's humanoid model, with armour models of its own so worn armour fits it.
 */
public class PlotVillagerModel extends HumanoidModel<PlotVillagerRenderState> {
    public static final ModelLayerLocation LAYER = layer("main");

    /** One layer per armour slot, registered from {@link #createArmorMeshSet()}. */
    public static final ArmorModelSet<ModelLayerLocation> ARMOR =
            new ArmorModelSet<>(layer("helmet"), layer("chestplate"), layer("leggings"), layer("boots"));

    public PlotVillagerModel(ModelPart root) {
        super(root);
    }

    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("exfilcraft", "plot_villager"), name);
    }

    /** The humanoid mesh on a 64×64 sheet. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    /**
     * Armour meshes on the 64×32 armour sheets: leggings sit closer to the body than the other
     * pieces, so the two layers do not clash.
     */
    public static ArmorModelSet<LayerDefinition> createArmorMeshSet() {
        LayerDefinition outer = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
        LayerDefinition inner = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
        return new ArmorModelSet<>(outer, outer, inner, outer);
    }
}
