/*
 * Defines one model layer location for the plain boat and one for the chest boat of each of 33
 * wood types, 66 constants in all. registerLayers then hands every one of them, with a model
 * factory, to a sink the caller supplies. The constants are built once during static
 * initialization through one helper that fixes the namespace and the layer name, so each pair
 * differs only in its path. registerLayers pairs each plain-boat location with the boat factory
 * and each chest-boat location with the chest-boat factory. Adding a wood type takes two new
 * constants and two matching accept calls; a constant left out of registerLayers is never passed
 * to the sink.
 */
package com.renrito.exfilcraft.client;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.object.boat.BoatModel;
import net.minecraft.resources.Identifier;

/**
 * Client-side model layer locations for every boat / chest boat, one layer
 * per tree.
 *
 * Naming convention: `exfilcraft:boat/<tree>` and `exfilcraft:chest_boat/<tree>`.
 */
public final class BoatLayers {
    /**
     * Private so the class only holds constants and static methods; nothing in the class calls it,
     * so no instance is ever created.
     */
    private BoatLayers() {}

    /**
     * Builds a location whose namespace is always exfilcraft and whose layer name is always main,
     * so callers pass only the path. For example, layer("boat/maple") yields the identifier
     * exfilcraft:boat/maple with layer main. Because it is a static method, the static field
     * initializers below can call it while the class is still being initialized.
     */
    private static ModelLayerLocation layer(String path) {
        return new ModelLayerLocation(
                Identifier.fromNamespaceAndPath("exfilcraft", path), "main");
    }

    /**
     * Each wood type gets two constants on adjacent lines: the plain boat under boat/ and the
     * chest boat under chest_boat/, with the same tree suffix in both paths. Fields are
     * initialized in declaration order, but no initializer reads another field, so reordering them
     * changes no value.
     */
    public static final ModelLayerLocation DRAGON_TREE_BOAT            = layer("boat/dragon_tree");
    public static final ModelLayerLocation DRAGON_TREE_CHEST_BOAT      = layer("chest_boat/dragon_tree");
    public static final ModelLayerLocation HELIX_TREE_BOAT             = layer("boat/helix_tree");
    public static final ModelLayerLocation HELIX_TREE_CHEST_BOAT       = layer("chest_boat/helix_tree");
    public static final ModelLayerLocation LACUGROVE_BOAT              = layer("boat/lacugrove");
    public static final ModelLayerLocation LACUGROVE_CHEST_BOAT        = layer("chest_boat/lacugrove");
    public static final ModelLayerLocation PYTHADENDRON_BOAT           = layer("boat/pythadendron");
    public static final ModelLayerLocation PYTHADENDRON_CHEST_BOAT     = layer("chest_boat/pythadendron");
    public static final ModelLayerLocation LUCERNIA_BOAT               = layer("boat/lucernia");
    public static final ModelLayerLocation LUCERNIA_CHEST_BOAT         = layer("chest_boat/lucernia");
    public static final ModelLayerLocation TENANEA_BOAT                = layer("boat/tenanea");
    public static final ModelLayerLocation TENANEA_CHEST_BOAT          = layer("chest_boat/tenanea");
    public static final ModelLayerLocation UMBRELLA_TREE_BOAT          = layer("boat/umbrella_tree");
    public static final ModelLayerLocation UMBRELLA_TREE_CHEST_BOAT    = layer("chest_boat/umbrella_tree");
    public static final ModelLayerLocation MOSSY_GLOWSHROOM_BOAT       = layer("boat/mossy_glowshroom");
    public static final ModelLayerLocation MOSSY_GLOWSHROOM_CHEST_BOAT = layer("chest_boat/mossy_glowshroom");
    public static final ModelLayerLocation JELLYSHROOM_BOAT            = layer("boat/jellyshroom");
    public static final ModelLayerLocation JELLYSHROOM_CHEST_BOAT      = layer("chest_boat/jellyshroom");
    public static final ModelLayerLocation END_LOTUS_BOAT              = layer("boat/end_lotus");
    public static final ModelLayerLocation END_LOTUS_CHEST_BOAT        = layer("chest_boat/end_lotus");

    /**
     * Blank lines between groups are only visual. The order of sink calls follows the order
     * written in registerLayers, not the order of the fields, although the two currently match.
     */
    public static final ModelLayerLocation BLACKWOOD_BOAT              = layer("boat/blackwood");
    public static final ModelLayerLocation BLACKWOOD_CHEST_BOAT        = layer("chest_boat/blackwood");
    public static final ModelLayerLocation BRIMWOOD_BOAT               = layer("boat/brimwood");
    public static final ModelLayerLocation BRIMWOOD_CHEST_BOAT         = layer("chest_boat/brimwood");
    public static final ModelLayerLocation COBALT_BOAT                 = layer("boat/cobalt");
    public static final ModelLayerLocation COBALT_CHEST_BOAT           = layer("chest_boat/cobalt");

    public static final ModelLayerLocation JOSHUA_BOAT                 = layer("boat/joshua");
    public static final ModelLayerLocation JOSHUA_CHEST_BOAT           = layer("chest_boat/joshua");
    public static final ModelLayerLocation MAGNOLIA_BOAT               = layer("boat/magnolia");
    public static final ModelLayerLocation MAGNOLIA_CHEST_BOAT         = layer("chest_boat/magnolia");
    public static final ModelLayerLocation MAPLE_BOAT                  = layer("boat/maple");
    public static final ModelLayerLocation MAPLE_CHEST_BOAT            = layer("chest_boat/maple");
    public static final ModelLayerLocation PALM_BOAT                   = layer("boat/palm");
    public static final ModelLayerLocation PALM_CHEST_BOAT             = layer("chest_boat/palm");
    public static final ModelLayerLocation PINE_BOAT                   = layer("boat/pine");
    public static final ModelLayerLocation PINE_CHEST_BOAT             = layer("chest_boat/pine");
    public static final ModelLayerLocation REDWOOD_BOAT                = layer("boat/redwood");
    public static final ModelLayerLocation REDWOOD_CHEST_BOAT          = layer("chest_boat/redwood");
    public static final ModelLayerLocation WILLOW_BOAT                 = layer("boat/willow");
    public static final ModelLayerLocation WILLOW_CHEST_BOAT           = layer("chest_boat/willow");
    public static final ModelLayerLocation WISTERIA_BOAT               = layer("boat/wisteria");
    public static final ModelLayerLocation WISTERIA_CHEST_BOAT         = layer("chest_boat/wisteria");

    public static final ModelLayerLocation LARCH_BOAT                  = layer("boat/larch");
    public static final ModelLayerLocation LARCH_CHEST_BOAT            = layer("chest_boat/larch");
    public static final ModelLayerLocation DEAD_BOAT                   = layer("boat/dead");
    public static final ModelLayerLocation DEAD_CHEST_BOAT             = layer("chest_boat/dead");
    public static final ModelLayerLocation EUCALYPTUS_BOAT             = layer("boat/eucalyptus");
    public static final ModelLayerLocation EUCALYPTUS_CHEST_BOAT       = layer("chest_boat/eucalyptus");

    public static final ModelLayerLocation ASHEN_BOAT                  = layer("boat/ashen");
    public static final ModelLayerLocation ASHEN_CHEST_BOAT            = layer("chest_boat/ashen");
    public static final ModelLayerLocation SILVER_BIRCH_BOAT           = layer("boat/silver_birch");
    public static final ModelLayerLocation SILVER_BIRCH_CHEST_BOAT     = layer("chest_boat/silver_birch");
    public static final ModelLayerLocation SMALL_OAK_BOAT              = layer("boat/small_oak");
    public static final ModelLayerLocation SMALL_OAK_CHEST_BOAT        = layer("chest_boat/small_oak");

    public static final ModelLayerLocation BAOBAB_BOAT                 = layer("boat/baobab");
    public static final ModelLayerLocation BAOBAB_CHEST_BOAT           = layer("chest_boat/baobab");
    public static final ModelLayerLocation CYPRESS_BOAT                = layer("boat/cypress");
    public static final ModelLayerLocation CYPRESS_CHEST_BOAT          = layer("chest_boat/cypress");
    public static final ModelLayerLocation KAPOK_BOAT                  = layer("boat/kapok");
    public static final ModelLayerLocation KAPOK_CHEST_BOAT            = layer("chest_boat/kapok");
    public static final ModelLayerLocation SOCOTRA_BOAT                = layer("boat/socotra");
    public static final ModelLayerLocation SOCOTRA_CHEST_BOAT          = layer("chest_boat/socotra");

    /**
     * The last pair declared. registerLayers also ends with these two constants, so a type added
     * after this line needs its accept calls appended there as well.
     */
    public static final ModelLayerLocation CRIMSON_BOAT                = layer("boat/crimson");
    public static final ModelLayerLocation CRIMSON_CHEST_BOAT          = layer("chest_boat/crimson");
    public static final ModelLayerLocation WARPED_BOAT                 = layer("boat/warped");
    public static final ModelLayerLocation WARPED_CHEST_BOAT           = layer("chest_boat/warped");

    /**
     * Passes all 66 locations to the sink, each with a supplier rather than a built definition, so
     * when and how often a layer definition is constructed is left to the caller. The sink is
     * called once per constant and no argument is checked. A null sink fails with a
     * NullPointerException on the first accept call.
     */
    public static void registerLayers(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> out) {
        // Each layer is bound to the vanilla boat / chest-boat model factory.
        out.accept(DRAGON_TREE_BOAT,            BoatModel::createBoatModel);
        // Chest boats take createChestBoatModel instead. Swapping the two factories on any line
        // would give that location the other boat's geometry.
        out.accept(DRAGON_TREE_CHEST_BOAT,      BoatModel::createChestBoatModel);
        out.accept(HELIX_TREE_BOAT,             BoatModel::createBoatModel);
        out.accept(HELIX_TREE_CHEST_BOAT,       BoatModel::createChestBoatModel);
        out.accept(LACUGROVE_BOAT,              BoatModel::createBoatModel);
        out.accept(LACUGROVE_CHEST_BOAT,        BoatModel::createChestBoatModel);
        out.accept(PYTHADENDRON_BOAT,           BoatModel::createBoatModel);
        out.accept(PYTHADENDRON_CHEST_BOAT,     BoatModel::createChestBoatModel);
        out.accept(LUCERNIA_BOAT,               BoatModel::createBoatModel);
        out.accept(LUCERNIA_CHEST_BOAT,         BoatModel::createChestBoatModel);
        out.accept(TENANEA_BOAT,                BoatModel::createBoatModel);
        out.accept(TENANEA_CHEST_BOAT,          BoatModel::createChestBoatModel);
        out.accept(UMBRELLA_TREE_BOAT,          BoatModel::createBoatModel);
        out.accept(UMBRELLA_TREE_CHEST_BOAT,    BoatModel::createChestBoatModel);
        out.accept(MOSSY_GLOWSHROOM_BOAT,       BoatModel::createBoatModel);
        out.accept(MOSSY_GLOWSHROOM_CHEST_BOAT, BoatModel::createChestBoatModel);
        out.accept(JELLYSHROOM_BOAT,            BoatModel::createBoatModel);
        out.accept(JELLYSHROOM_CHEST_BOAT,      BoatModel::createChestBoatModel);
        out.accept(END_LOTUS_BOAT,              BoatModel::createBoatModel);
        out.accept(END_LOTUS_CHEST_BOAT,        BoatModel::createChestBoatModel);
        out.accept(BLACKWOOD_BOAT,              BoatModel::createBoatModel);
        out.accept(BLACKWOOD_CHEST_BOAT,        BoatModel::createChestBoatModel);
        out.accept(BRIMWOOD_BOAT,               BoatModel::createBoatModel);
        out.accept(BRIMWOOD_CHEST_BOAT,         BoatModel::createChestBoatModel);
        out.accept(COBALT_BOAT,                 BoatModel::createBoatModel);
        out.accept(COBALT_CHEST_BOAT,           BoatModel::createChestBoatModel);
        out.accept(JOSHUA_BOAT,                 BoatModel::createBoatModel);
        out.accept(JOSHUA_CHEST_BOAT,           BoatModel::createChestBoatModel);
        out.accept(MAGNOLIA_BOAT,               BoatModel::createBoatModel);
        out.accept(MAGNOLIA_CHEST_BOAT,         BoatModel::createChestBoatModel);
        out.accept(MAPLE_BOAT,                  BoatModel::createBoatModel);
        out.accept(MAPLE_CHEST_BOAT,            BoatModel::createChestBoatModel);
        out.accept(PALM_BOAT,                   BoatModel::createBoatModel);
        out.accept(PALM_CHEST_BOAT,             BoatModel::createChestBoatModel);
        out.accept(PINE_BOAT,                   BoatModel::createBoatModel);
        out.accept(PINE_CHEST_BOAT,             BoatModel::createChestBoatModel);
        out.accept(REDWOOD_BOAT,                BoatModel::createBoatModel);
        out.accept(REDWOOD_CHEST_BOAT,          BoatModel::createChestBoatModel);
        out.accept(WILLOW_BOAT,                 BoatModel::createBoatModel);
        out.accept(WILLOW_CHEST_BOAT,           BoatModel::createChestBoatModel);
        out.accept(WISTERIA_BOAT,               BoatModel::createBoatModel);
        out.accept(WISTERIA_CHEST_BOAT,         BoatModel::createChestBoatModel);
        out.accept(LARCH_BOAT,                  BoatModel::createBoatModel);
        out.accept(LARCH_CHEST_BOAT,            BoatModel::createChestBoatModel);
        out.accept(DEAD_BOAT,                   BoatModel::createBoatModel);
        out.accept(DEAD_CHEST_BOAT,             BoatModel::createChestBoatModel);
        out.accept(EUCALYPTUS_BOAT,             BoatModel::createBoatModel);
        out.accept(EUCALYPTUS_CHEST_BOAT,       BoatModel::createChestBoatModel);
        out.accept(ASHEN_BOAT,                  BoatModel::createBoatModel);
        out.accept(ASHEN_CHEST_BOAT,            BoatModel::createChestBoatModel);
        out.accept(SILVER_BIRCH_BOAT,           BoatModel::createBoatModel);
        out.accept(SILVER_BIRCH_CHEST_BOAT,     BoatModel::createChestBoatModel);
        out.accept(SMALL_OAK_BOAT,              BoatModel::createBoatModel);
        out.accept(SMALL_OAK_CHEST_BOAT,        BoatModel::createChestBoatModel);
        out.accept(BAOBAB_BOAT,                 BoatModel::createBoatModel);
        out.accept(BAOBAB_CHEST_BOAT,           BoatModel::createChestBoatModel);
        out.accept(CYPRESS_BOAT,                BoatModel::createBoatModel);
        out.accept(CYPRESS_CHEST_BOAT,          BoatModel::createChestBoatModel);
        out.accept(KAPOK_BOAT,                  BoatModel::createBoatModel);
        out.accept(KAPOK_CHEST_BOAT,            BoatModel::createChestBoatModel);
        out.accept(SOCOTRA_BOAT,                BoatModel::createBoatModel);
        out.accept(SOCOTRA_CHEST_BOAT,          BoatModel::createChestBoatModel);
        out.accept(CRIMSON_BOAT,                BoatModel::createBoatModel);
        out.accept(CRIMSON_CHEST_BOAT,          BoatModel::createChestBoatModel);
        out.accept(WARPED_BOAT,                 BoatModel::createBoatModel);
        // The calls end here, two per wood type, matching the 66 constants above one for one.
        out.accept(WARPED_CHEST_BOAT,           BoatModel::createChestBoatModel);
    }
}
