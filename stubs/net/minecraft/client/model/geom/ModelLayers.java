// Stand-in for Minecraft's class ModelLayers: the names of the vanilla model layers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/**
 * Holds only a few of Minecraft's layer names and, unlike Minecraft's ModelLayers, keeps no set of
 * all registered layers and does not reject a duplicate registration.
 */
public final class ModelLayers {
    public static final ModelLayerLocation ELDER_GUARDIAN = main("elder_guardian");
    public static final ModelLayerLocation ENDER_DRAGON = main("ender_dragon");
    public static final ModelLayerLocation EVOKER = main("evoker");
    public static final ModelLayerLocation EVOKER_FANGS = main("evoker_fangs");
    public static final ModelLayerLocation GUARDIAN = main("guardian");
    public static final ModelLayerLocation PIGLIN = main("piglin");
    public static final ModelLayerLocation PIGLIN_ARMOR = layer("piglin", "armor");
    public static final ModelLayerLocation PIGLIN_BABY = main("piglin_baby");
    public static final ModelLayerLocation PIGLIN_BABY_ARMOR = layer("piglin_baby", "armor");
    public static final ModelLayerLocation PILLAGER = main("pillager");
    public static final ModelLayerLocation SLIME = main("slime");
    public static final ModelLayerLocation SLIME_OUTER = layer("slime", "outer");
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation VILLAGER_BABY = main("villager_baby");
    public static final ModelLayerLocation VINDICATOR = main("vindicator");
    public static final ModelLayerLocation WARDEN = main("warden");
    public static final ModelLayerLocation WITHER = main("wither");
    public static final ModelLayerLocation WITHER_SKELETON = main("wither_skeleton");
    public static final ModelLayerLocation WITHER_SKELETON_ARMOR = layer("wither_skeleton", "armor");
    public static final ModelLayerLocation ZOMBIE = main("zombie");

    private ModelLayers() {
    }

    private static ModelLayerLocation main(String path) {
        return layer(path, "main");
    }

    private static ModelLayerLocation layer(String path, String layer) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", path), layer);
    }
}
