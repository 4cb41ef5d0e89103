/*
 * Declares the mod's custom world-generation feature types in the exfilcraft namespace through one
 * NeoForge DeferredRegister, and gives lookups from family strings to those types or to
 * configured-feature keys. Each static field pairs a registry path with a constructor reference,
 * so no feature object is built until the register's registration event fires; after that, each
 * DeferredHolder resolves to the one registered instance. The static fields are initialised in
 * textual order the first time the class is touched, and that must happen before the event.
 * treeFor hands out lazy suppliers over eight of the holders. ruSaplingFeature turns a sapling
 * family into a path and passes it to ruTreeFeature, which only builds a key and never reads a
 * registry.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.worldgen.ru.AshenTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.AspenTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.BlackwoodTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.BrimWillowFeature;
import com.renrito.exfilcraft.worldgen.ru.CarvedLimitedPoolFeature;
import com.renrito.exfilcraft.worldgen.ru.CobaltShrubFeature;
import com.renrito.exfilcraft.worldgen.ru.CypressTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.DeadTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.EucalyptusTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.FallenTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.FloorIcicleFeature;
import com.renrito.exfilcraft.worldgen.ru.GiantBlueBioshroomFeature;
import com.renrito.exfilcraft.worldgen.ru.GiantCypressTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.GiantGreenBioshroomFeature;
import com.renrito.exfilcraft.worldgen.ru.GiantLilyPadFeature;
import com.renrito.exfilcraft.worldgen.ru.GiantPinkBioshroomFeature;
import com.renrito.exfilcraft.worldgen.ru.GiantYellowBioshroomFeature;
import com.renrito.exfilcraft.worldgen.ru.GlisteringIvyFeature;
import com.renrito.exfilcraft.worldgen.ru.HangingEarlightFeature;
import com.renrito.exfilcraft.worldgen.ru.HangingPrismariteFeature;
import com.renrito.exfilcraft.worldgen.ru.HyacinthPlantsFeature;
import com.renrito.exfilcraft.worldgen.ru.HyacinthStockFeature;
import com.renrito.exfilcraft.worldgen.ru.IceSpireFeature;
import com.renrito.exfilcraft.worldgen.ru.KapokTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.LarchTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.LargeJoshuaTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.LargeSocotraTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.LushPineTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.MarshFeature;
import com.renrito.exfilcraft.worldgen.ru.MediumJoshuaTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.MegaBaobabTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.NetherRockFeature;
import com.renrito.exfilcraft.worldgen.ru.ObsidianSpireFeature;
import com.renrito.exfilcraft.worldgen.ru.PalmTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.PlacedWrapperFeature;
import com.renrito.exfilcraft.worldgen.ru.RockFeature;
import com.renrito.exfilcraft.worldgen.ru.RockPillarFeature;
import com.renrito.exfilcraft.worldgen.ru.SaguaroCactusFeature;
import com.renrito.exfilcraft.worldgen.ru.SakuraTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.SeaRockFeature;
import com.renrito.exfilcraft.worldgen.ru.SmallEucalyptusTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.SmallJoshuaTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.SmallOakTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.SmallSocotraTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.SmallYellowBioshroomFeature;
import com.renrito.exfilcraft.worldgen.ru.StrippedPineTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.TallBrimWillowFeature;
import com.renrito.exfilcraft.worldgen.ru.TreeShrubFeature;
import com.renrito.exfilcraft.worldgen.ru.UltraBaobabTreeFeature;
import com.renrito.exfilcraft.worldgen.ru.WaterEdgeFeature;
import com.renrito.exfilcraft.worldgen.ru.WeightedSelectorFeature;
import com.renrito.exfilcraft.worldgen.sculk.SculkJawsFeature;
import com.renrito.exfilcraft.worldgen.sculk.SculkTendrilFeature;
import com.renrito.exfilcraft.worldgen.terrain.ArchFeature;
import com.renrito.exfilcraft.worldgen.terrain.DesertLakeFeature;
import com.renrito.exfilcraft.worldgen.terrain.EndLotusFeature;
import com.renrito.exfilcraft.worldgen.terrain.EndLotusLeafFeature;
import com.renrito.exfilcraft.worldgen.terrain.FallenPillarFeature;
import com.renrito.exfilcraft.worldgen.terrain.FloatingSpireFeature;
import com.renrito.exfilcraft.worldgen.terrain.GeyserFeature;
import com.renrito.exfilcraft.worldgen.terrain.LumecornFeature;
import com.renrito.exfilcraft.worldgen.terrain.MegalakeFeature;
import com.renrito.exfilcraft.worldgen.terrain.NeonCactusFeature;
import com.renrito.exfilcraft.worldgen.terrain.OasisFeature;
import com.renrito.exfilcraft.worldgen.terrain.ObsidianBoulderFeature;
import com.renrito.exfilcraft.worldgen.terrain.ObsidianPillarBasementFeature;
import com.renrito.exfilcraft.worldgen.terrain.PaintedMountainFeature;
import com.renrito.exfilcraft.worldgen.terrain.PondWithWaterfallFeature;
import com.renrito.exfilcraft.worldgen.terrain.SpireFeature;
import com.renrito.exfilcraft.worldgen.terrain.SulphuricLakeFeature;
import com.renrito.exfilcraft.worldgen.terrain.SurfaceVentFeature;
import com.renrito.exfilcraft.worldgen.terrain.ThinArchFeature;
import com.renrito.exfilcraft.worldgen.tree.DragonHelixTreeFeature;
import com.renrito.exfilcraft.worldgen.tree.DragonTreeFeature;
import com.renrito.exfilcraft.worldgen.tree.EndTreeFeature;
import com.renrito.exfilcraft.worldgen.tree.GiantMossyGlowshroomFeature;
import com.renrito.exfilcraft.worldgen.tree.HelixTreeFeature;
import com.renrito.exfilcraft.worldgen.tree.JellyshroomFeature;
import com.renrito.exfilcraft.worldgen.tree.LacugroveFeature;
import com.renrito.exfilcraft.worldgen.tree.LucerniaFeature;
import com.renrito.exfilcraft.worldgen.tree.MossyGlowshroomFeature;
import com.renrito.exfilcraft.worldgen.tree.PythadendronFeature;
import com.renrito.exfilcraft.worldgen.tree.TenaneaFeature;
import com.renrito.exfilcraft.worldgen.tree.UmbrellaTreeFeature;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry of the mod's custom world generation feature types.
 */
public final class ModFeatures {

    /**
     * Private and empty, so the class cannot be instantiated; all state lives in static fields set
     * up at class initialisation.
     */
    private ModFeatures() {}

    /**
     * This register stands behind every holder below and is bound to the vanilla feature registry
     * with the exfilcraft namespace, so each name passed to register becomes an id such as
     * exfilcraft:lacugrove. It must be declared above every holder, because their initialisers use
     * it by simple name; moving a holder above it is an illegal forward reference and stops the
     * class compiling. Register calls are accepted only before the registration event has fired,
     * and a name repeated within this register is rejected with an exception.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "exfilcraft");

    /**
     * The quoted string, not the field name, is the id that data-driven configured features use to
     * select this feature type. Renaming the field is a local change, while changing the string
     * breaks every reference to exfilcraft:lacugrove. LacugroveFeature::new runs only when the
     * registration event is processed, and get then returns that single instance, shared by every
     * placement of the feature.
     */
    public static final DeferredHolder<Feature<?>, LacugroveFeature> LACUGROVE =
            FEATURES.register("lacugrove", LacugroveFeature::new);

    /**
     * No treeFor case maps to this holder, so the feature is reached through this field or through
     * its id exfilcraft:jellyshroom.
     */
    public static final DeferredHolder<Feature<?>, JellyshroomFeature> JELLYSHROOM =
            FEATURES.register("jellyshroom", JellyshroomFeature::new);

    /**
     * treeFor also reaches this holder through the string dragon_tree. Its case labels repeat
     * these registration names, so a rename here has to be matched there.
     */
    public static final DeferredHolder<Feature<?>, DragonTreeFeature> DRAGON_TREE =
            FEATURES.register("dragon_tree", DragonTreeFeature::new);

    public static final DeferredHolder<Feature<?>, PythadendronFeature> PYTHADENDRON =
            FEATURES.register("pythadendron", PythadendronFeature::new);

    public static final DeferredHolder<Feature<?>, TenaneaFeature> TENANEA =
            FEATURES.register("tenanea", TenaneaFeature::new);

    public static final DeferredHolder<Feature<?>, LucerniaFeature> LUCERNIA =
            FEATURES.register("lucernia", LucerniaFeature::new);

    public static final DeferredHolder<Feature<?>, HelixTreeFeature> HELIX_TREE =
            FEATURES.register("helix_tree", HelixTreeFeature::new);

    public static final DeferredHolder<Feature<?>, MossyGlowshroomFeature> MOSSY_GLOWSHROOM =
            FEATURES.register("mossy_glowshroom", MossyGlowshroomFeature::new);

    public static final DeferredHolder<Feature<?>, GiantMossyGlowshroomFeature> GIANT_MOSSY_GLOWSHROOM =
            FEATURES.register("giant_mossy_glowshroom", GiantMossyGlowshroomFeature::new);

    public static final DeferredHolder<Feature<?>, UmbrellaTreeFeature> UMBRELLA_TREE =
            FEATURES.register("umbrella_tree", UmbrellaTreeFeature::new);

    public static final DeferredHolder<Feature<?>, DragonHelixTreeFeature> DRAGON_HELIX_TREE =
            FEATURES.register("dragon_helix_tree", DragonHelixTreeFeature::new);

    public static final DeferredHolder<Feature<?>, SpireFeature> SPIRE =
            FEATURES.register("spire", SpireFeature::new);

    public static final DeferredHolder<Feature<?>, FloatingSpireFeature> FLOATING_SPIRE =
            FEATURES.register("floating_spire", FloatingSpireFeature::new);

    /**
     * The field and the id use umbralith_arch, while the type constructed is ArchFeature. Anything
     * that looks the type up by id must use the quoted name, not the class name.
     */
    public static final DeferredHolder<Feature<?>, ArchFeature> UMBRALITH_ARCH =
            FEATURES.register("umbralith_arch", ArchFeature::new);

    /**
     * As with the arch above, the id thin_umbralith_arch differs from the class name
     * ThinArchFeature, and only the id is visible to data.
     */
    public static final DeferredHolder<Feature<?>, ThinArchFeature> THIN_UMBRALITH_ARCH =
            FEATURES.register("thin_umbralith_arch", ThinArchFeature::new);

    public static final DeferredHolder<Feature<?>, FallenPillarFeature> FALLEN_PILLAR =
            FEATURES.register("fallen_pillar", FallenPillarFeature::new);

    public static final DeferredHolder<Feature<?>, ObsidianBoulderFeature> OBSIDIAN_BOULDER =
            FEATURES.register("obsidian_boulder", ObsidianBoulderFeature::new);

    public static final DeferredHolder<Feature<?>, ObsidianPillarBasementFeature> OBSIDIAN_PILLAR_BASEMENT =
            FEATURES.register("obsidian_pillar_basement", ObsidianPillarBasementFeature::new);

    /**
     * Calling get on this or any other holder fails until registration has bound it. During class
     * initialisation only the holder object exists, so code calling POND_WITH_WATERFALL.get() must
     * run after the registration event.
     */
    public static final DeferredHolder<Feature<?>, PondWithWaterfallFeature> POND_WITH_WATERFALL =
            FEATURES.register("pond_with_waterfall", PondWithWaterfallFeature::new);

    public static final DeferredHolder<Feature<?>, LumecornFeature> LUMECORN =
            FEATURES.register("lumecorn", LumecornFeature::new);

    public static final DeferredHolder<Feature<?>, DesertLakeFeature> DESERT_LAKE =
            FEATURES.register("desert_lake", DesertLakeFeature::new);

    public static final DeferredHolder<Feature<?>, OasisFeature> OASIS =
            FEATURES.register("oasis", OasisFeature::new);

    public static final DeferredHolder<Feature<?>, NeonCactusFeature> NEON_CACTUS =
            FEATURES.register("neon_cactus", NeonCactusFeature::new);

    public static final DeferredHolder<Feature<?>, SulphuricLakeFeature> SULPHURIC_LAKE =
            FEATURES.register("sulphuric_lake", SulphuricLakeFeature::new);

    public static final DeferredHolder<Feature<?>, SurfaceVentFeature> SURFACE_VENT =
            FEATURES.register("surface_vent", SurfaceVentFeature::new);

    public static final DeferredHolder<Feature<?>, GeyserFeature> GEYSER =
            FEATURES.register("geyser", GeyserFeature::new);

    /**
     * Like every holder here, the second type parameter is the concrete class, so get returns a
     * MegalakeFeature without a cast, while the registry itself sees only Feature<?>.
     */
    public static final DeferredHolder<Feature<?>, MegalakeFeature> MEGALAKE =
            FEATURES.register("megalake", MegalakeFeature::new);

    public static final DeferredHolder<Feature<?>, PaintedMountainFeature> PAINTED_MOUNTAIN =
            FEATURES.register("painted_mountain", PaintedMountainFeature::new);

    public static final DeferredHolder<Feature<?>, EndLotusFeature> END_LOTUS =
            FEATURES.register("end_lotus", EndLotusFeature::new);

    public static final DeferredHolder<Feature<?>, EndLotusLeafFeature> END_LOTUS_LEAF =
            FEATURES.register("end_lotus_leaf", EndLotusLeafFeature::new);

    // --- RU vegetation / geology features ---

    public static final DeferredHolder<Feature<?>, PlacedWrapperFeature> RU_PLACED =
            FEATURES.register("placed", PlacedWrapperFeature::new);

    /**
     * RU entries share this register and namespace, and their ids carry no extra prefix:
     * weighted_selector becomes exfilcraft:weighted_selector. The RU_ prefix exists only on the
     * Java field names. Each name must still differ from every other name in the register,
     * including those in the section above.
     */
    public static final DeferredHolder<Feature<?>, WeightedSelectorFeature> RU_WEIGHTED_SELECTOR =
            FEATURES.register("weighted_selector", WeightedSelectorFeature::new);

    public static final DeferredHolder<Feature<?>, RockFeature> RU_ROCK =
            FEATURES.register("rock", RockFeature::new);

    public static final DeferredHolder<Feature<?>, HyacinthPlantsFeature> RU_HYACINTH_PLANTS =
            FEATURES.register("hyacinth_plants", HyacinthPlantsFeature::new);

    /**
     * The id is icicle_up although the class is FloorIcicleFeature, so data refers to this type as
     * exfilcraft:icicle_up.
     */
    public static final DeferredHolder<Feature<?>, FloorIcicleFeature> RU_ICICLE_UP =
            FEATURES.register("icicle_up", FloorIcicleFeature::new);

    public static final DeferredHolder<Feature<?>, ObsidianSpireFeature> RU_OBSIDIAN_SPIRE =
            FEATURES.register("obsidian_spire", ObsidianSpireFeature::new);

    public static final DeferredHolder<Feature<?>, HangingEarlightFeature> RU_HANGING_EARLIGHT =
            FEATURES.register("hanging_earlight", HangingEarlightFeature::new);

    /**
     * This holder sits among the RU entries but its field has no RU_ prefix. Its id is
     * exfilcraft:sculk_tendril regardless, since the field name plays no part in registration.
     */
    public static final DeferredHolder<Feature<?>, SculkTendrilFeature> SCULK_TENDRIL =
            FEATURES.register("sculk_tendril", SculkTendrilFeature::new);

    public static final DeferredHolder<Feature<?>, SculkJawsFeature> SCULK_JAWS =
            FEATURES.register("sculk_jaws", SculkJawsFeature::new);

    public static final DeferredHolder<Feature<?>, HyacinthStockFeature> RU_TALL_HYACINTH_STOCK =
            FEATURES.register("tall_hyacinth_stock", HyacinthStockFeature::new);

    public static final DeferredHolder<Feature<?>, FallenTreeFeature> RU_FALLEN_TREE =
            FEATURES.register("fallen_tree", FallenTreeFeature::new);

    public static final DeferredHolder<Feature<?>, TreeShrubFeature> RU_TREE_SHRUB =
            FEATURES.register("tree_shrub", TreeShrubFeature::new);

    /**
     * The id ocean_rock, the class SeaRockFeature and the field RU_OCEAN_ROCK all differ, and only
     * the quoted id is visible to data.
     */
    public static final DeferredHolder<Feature<?>, SeaRockFeature> RU_OCEAN_ROCK =
            FEATURES.register("ocean_rock", SeaRockFeature::new);

    public static final DeferredHolder<Feature<?>, AspenTreeFeature> RU_ASPEN_TREE =
            FEATURES.register("aspen_tree", AspenTreeFeature::new);

    public static final DeferredHolder<Feature<?>, AshenTreeFeature> RU_ASHEN_TREE =
            FEATURES.register("ashen_tree", AshenTreeFeature::new);

    public static final DeferredHolder<Feature<?>, SmallOakTreeFeature> RU_SMALL_OAK_TREE =
            FEATURES.register("small_oak_tree", SmallOakTreeFeature::new);

    /**
     * The id and the field say cobalt_tree while the constructed type is CobaltShrubFeature.
     */
    public static final DeferredHolder<Feature<?>, CobaltShrubFeature> RU_COBALT_TREE =
            FEATURES.register("cobalt_tree", CobaltShrubFeature::new);

    public static final DeferredHolder<Feature<?>, SaguaroCactusFeature> RU_SAGUARO_CACTUS =
            FEATURES.register("saguaro_cactus", SaguaroCactusFeature::new);

    public static final DeferredHolder<Feature<?>, PalmTreeFeature> RU_PALM_TREE =
            FEATURES.register("palm_tree", PalmTreeFeature::new);

    public static final DeferredHolder<Feature<?>, SmallJoshuaTreeFeature> RU_SMALL_JOSHUA_TREE =
            FEATURES.register("small_joshua_tree", SmallJoshuaTreeFeature::new);

    public static final DeferredHolder<Feature<?>, MediumJoshuaTreeFeature> RU_MEDIUM_JOSHUA_TREE =
            FEATURES.register("medium_joshua_tree", MediumJoshuaTreeFeature::new);

    public static final DeferredHolder<Feature<?>, LargeJoshuaTreeFeature> RU_LARGE_JOSHUA_TREE =
            FEATURES.register("large_joshua_tree", LargeJoshuaTreeFeature::new);

    public static final DeferredHolder<Feature<?>, StrippedPineTreeFeature> RU_STRIPPED_PINE_TREE =
            FEATURES.register("stripped_pine_tree", StrippedPineTreeFeature::new);

    public static final DeferredHolder<Feature<?>, IceSpireFeature> RU_ICE_SPIRE =
            FEATURES.register("ice_spire", IceSpireFeature::new);

    public static final DeferredHolder<Feature<?>, RockPillarFeature> RU_ROCK_PILLAR =
            FEATURES.register("rock_pillar", RockPillarFeature::new);

    public static final DeferredHolder<Feature<?>, BlackwoodTreeFeature> RU_BLACKWOOD_TREE =
            FEATURES.register("blackwood_tree", BlackwoodTreeFeature::new);

    public static final DeferredHolder<Feature<?>, SakuraTreeFeature> RU_SAKURA_TREE =
            FEATURES.register("sakura_tree", SakuraTreeFeature::new);

    public static final DeferredHolder<Feature<?>, BrimWillowFeature> RU_BRIM_WILLOW =
            FEATURES.register("brim_willow", BrimWillowFeature::new);

    public static final DeferredHolder<Feature<?>, TallBrimWillowFeature> RU_TALL_BRIM_WILLOW =
            FEATURES.register("tall_brim_willow", TallBrimWillowFeature::new);

    public static final DeferredHolder<Feature<?>, LarchTreeFeature> RU_LARCH_TREE =
            FEATURES.register("larch_tree", LarchTreeFeature::new);

    public static final DeferredHolder<Feature<?>, DeadTreeFeature> RU_DEAD_TREE =
            FEATURES.register("dead_tree", DeadTreeFeature::new);

    public static final DeferredHolder<Feature<?>, EucalyptusTreeFeature> RU_EUCALYPTUS_TREE =
            FEATURES.register("eucalyptus_tree", EucalyptusTreeFeature::new);

    public static final DeferredHolder<Feature<?>, SmallEucalyptusTreeFeature> RU_SMALL_EUCALYPTUS_TREE =
            FEATURES.register("small_eucalyptus_tree", SmallEucalyptusTreeFeature::new);

    /**
     * Because the holder is typed by MarshFeature, code needing members specific to that class can
     * call RU_MARSH.get() directly without casting.
     */
    public static final DeferredHolder<Feature<?>, MarshFeature> RU_MARSH =
            FEATURES.register("marsh", MarshFeature::new);

    public static final DeferredHolder<Feature<?>, WaterEdgeFeature> RU_WATER_EDGE =
            FEATURES.register("water_edge", WaterEdgeFeature::new);

    /**
     * ruSaplingFeature("baobab") yields the key exfilcraft:tree/mega_baobab. That key lives in the
     * configured-feature registry, a separate registry from this one, so the similar names do not
     * collide.
     */
    public static final DeferredHolder<Feature<?>, MegaBaobabTreeFeature> RU_MEGA_BAOBAB_TREE =
            FEATURES.register("mega_baobab_tree", MegaBaobabTreeFeature::new);

    public static final DeferredHolder<Feature<?>, UltraBaobabTreeFeature> RU_ULTRA_BAOBAB_TREE =
            FEATURES.register("ultra_baobab_tree", UltraBaobabTreeFeature::new);

    public static final DeferredHolder<Feature<?>, CypressTreeFeature> RU_CYPRESS_TREE =
            FEATURES.register("cypress_tree", CypressTreeFeature::new);

    public static final DeferredHolder<Feature<?>, GiantCypressTreeFeature> RU_GIANT_CYPRESS_TREE =
            FEATURES.register("giant_cypress_tree", GiantCypressTreeFeature::new);

    public static final DeferredHolder<Feature<?>, KapokTreeFeature> RU_KAPOK_TREE =
            FEATURES.register("kapok_tree", KapokTreeFeature::new);

    public static final DeferredHolder<Feature<?>, LushPineTreeFeature> RU_LUSH_PINE_TREE =
            FEATURES.register("lush_pine_tree", LushPineTreeFeature::new);

    public static final DeferredHolder<Feature<?>, LargeSocotraTreeFeature> RU_LARGE_SOCOTRA_TREE =
            FEATURES.register("large_socotra_tree", LargeSocotraTreeFeature::new);

    public static final DeferredHolder<Feature<?>, SmallSocotraTreeFeature> RU_SMALL_SOCOTRA_TREE =
            FEATURES.register("small_socotra_tree", SmallSocotraTreeFeature::new);

    /**
     * Each bioshroom colour is a separate feature type with its own id. Adding another colour
     * means another holder with a distinct name and a constructor reference.
     */
    public static final DeferredHolder<Feature<?>, GiantPinkBioshroomFeature> RU_GIANT_PINK_BIOSHROOM =
            FEATURES.register("giant_pink_bioshroom", GiantPinkBioshroomFeature::new);

    public static final DeferredHolder<Feature<?>, GiantYellowBioshroomFeature> RU_GIANT_YELLOW_BIOSHROOM =
            FEATURES.register("giant_yellow_bioshroom", GiantYellowBioshroomFeature::new);

    public static final DeferredHolder<Feature<?>, SmallYellowBioshroomFeature> RU_SMALL_YELLOW_BIOSHROOM =
            FEATURES.register("small_yellow_bioshroom", SmallYellowBioshroomFeature::new);

    public static final DeferredHolder<Feature<?>, GiantBlueBioshroomFeature> RU_GIANT_BLUE_BIOSHROOM =
            FEATURES.register("giant_blue_bioshroom", GiantBlueBioshroomFeature::new);

    public static final DeferredHolder<Feature<?>, GiantGreenBioshroomFeature> RU_GIANT_GREEN_BIOSHROOM =
            FEATURES.register("giant_green_bioshroom", GiantGreenBioshroomFeature::new);

    public static final DeferredHolder<Feature<?>, HangingPrismariteFeature> RU_HANGING_PRISMARITE =
            FEATURES.register("hanging_prismarite", HangingPrismariteFeature::new);

    public static final DeferredHolder<Feature<?>, NetherRockFeature> RU_NETHER_ROCK =
            FEATURES.register("nether_rock", NetherRockFeature::new);

    public static final DeferredHolder<Feature<?>, GlisteringIvyFeature> RU_GLISTERING_IVY =
            FEATURES.register("glistering_ivy", GlisteringIvyFeature::new);

    /**
     * The id giant_lily differs from the class name GiantLilyPadFeature, and data must use the id.
     */
    public static final DeferredHolder<Feature<?>, GiantLilyPadFeature> RU_GIANT_LILY =
            FEATURES.register("giant_lily", GiantLilyPadFeature::new);

    /**
     * New entries follow the same pattern: a unique name plus a constructor reference, so
     * construction stays deferred until the registration event.
     */
    public static final DeferredHolder<Feature<?>, CarvedLimitedPoolFeature> RU_CARVED_LIMITED_POOL =
            FEATURES.register("carved_limited_pool", CarvedLimitedPoolFeature::new);

    /**
     * Returns the procedural tree feature registered for the given family key,
     * or {@code null} when the key is unknown.
     */
    public static Supplier<? extends EndTreeFeature> treeFor(String family) {
        // Each case returns a method reference to the holder's get rather than the feature itself.
        // This method can therefore run before registration, and the feature is fetched only when
        // the supplier is called, which must be after the holder is bound. A null family makes the
        // switch throw NullPointerException before any case is tested. Matching is exact and
        // case-sensitive, so Helix_Tree falls to default.
        return switch (family) {
            // Example: treeFor("dragon_tree").get() returns the DragonTreeFeature registered as
            // exfilcraft:dragon_tree. Each referenced class has to be a subtype of EndTreeFeature
            // for the returned supplier type to compile.
            case "dragon_tree" -> DRAGON_TREE::get;
            case "helix_tree" -> HELIX_TREE::get;
            case "lacugrove" -> LACUGROVE::get;
            case "pythadendron" -> PYTHADENDRON::get;
            case "lucernia" -> LUCERNIA::get;
            case "tenanea" -> TENANEA::get;
            case "umbrella_tree" -> UMBRELLA_TREE::get;
            // Only mossy_glowshroom is mapped here. The giant_mossy_glowshroom, jellyshroom and
            // dragon_helix_tree holders have no case and fall to default.
            case "mossy_glowshroom" -> MOSSY_GLOWSHROOM::get;
            // An unmatched family gives null instead of a supplier, so callers must test the
            // result before calling get; treeFor("jellyshroom") is one such case.
            default -> null;
        };
    }

    /**
     * Returns the key of the RU configured tree grown by the given sapling family.
     * Throws on an unknown family.
     */
    public static ResourceKey<ConfiguredFeature<?, ?>> ruSaplingFeature(String family) {
        // The family strings here are not feature-type ids. The resulting paths name configured
        // features and are resolved in the configured-feature registry, not in FEATURES. A null
        // family throws NullPointerException from the switch.
        String path = switch (family) {
            // Example: baobab gives tree/mega_baobab, which ruTreeFeature turns into the key
            // exfilcraft:tree/mega_baobab.
            case "baobab" -> "tree/mega_baobab";
            case "blackwood" -> "tree/big_blackwood";
            // The two nether families use the nether/tree/ prefix, so brimwood resolves to
            // exfilcraft:nether/tree/brim_willow.
            case "brimwood" -> "nether/tree/brim_willow";
            case "cobalt" -> "nether/tree/cobalt";
            case "cypress" -> "tree/cypress";
            // The family and the path leaf differ here (dead to dead_bog), as they also do for
            // joshua, redwood, socotra and wisteria. Only the path has to match the configured
            // feature's id.
            case "dead" -> "tree/dead_bog";
            case "eucalyptus" -> "tree/eucalyptus";
            case "joshua" -> "tree/joshua_medium";
            case "kapok" -> "tree/kapok";
            case "larch" -> "tree/larch";
            case "magnolia" -> "tree/magnolia";
            case "maple" -> "tree/maple";
            case "palm" -> "tree/palm";
            case "pine" -> "tree/pine";
            case "redwood" -> "tree/redwood_small";
            case "socotra" -> "tree/large_socotra";
            // This path is the one two folders deep under tree/, giving
            // exfilcraft:tree/group/willow_sapling.
            case "willow" -> "tree/group/willow_sapling";
            case "wisteria" -> "tree/wisteria_sky";
            // An unknown family fails at once with IllegalArgumentException naming the family,
            // unlike treeFor, which returns null; oak, for example, throws here.
            default -> throw new IllegalArgumentException("no RU tree for sapling family " + family);
        };
        // This line is reached only for a mapped family, so the key built always carries one of
        // the paths listed above.
        return ruTreeFeature(path);
    }

    /** Configured-feature key under the exfilcraft namespace. */
    public static ResourceKey<ConfiguredFeature<?, ?>> ruTreeFeature(String path) {
        // This only builds a key and does not check that a configured feature with this id exists,
        // so a missing entry shows up only when the key is looked up.
        // Identifier.fromNamespaceAndPath throws on path characters outside the allowed identifier
        // set, while slashes like those in tree/mega_baobab are allowed.
        return ResourceKey.create(Registries.CONFIGURED_FEATURE,
                Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

}
