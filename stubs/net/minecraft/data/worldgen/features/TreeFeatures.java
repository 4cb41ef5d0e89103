// Stand-in for Minecraft's class TreeFeatures: the keys of the vanilla tree features.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Declares only some of the tree feature keys, while Minecraft's TreeFeatures has more and also
 * builds the configured features these keys point to, which this stub does not.
 */
public final class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = create("oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK = create("fancy_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH = create("birch");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SUPER_BIRCH_BEES_0002 = create("super_birch_bees_0002");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SPRUCE = create("spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PINE = create("pine");
    public static final ResourceKey<ConfiguredFeature<?, ?>> CHERRY = create("cherry");
    public static final ResourceKey<ConfiguredFeature<?, ?>> CHERRY_BEES_005 = create("cherry_bees_005");
    public static final ResourceKey<ConfiguredFeature<?, ?>> DARK_OAK = create("dark_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JUNGLE_TREE = create("jungle_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JUNGLE_BUSH = create("jungle_bush");
    public static final ResourceKey<ConfiguredFeature<?, ?>> ACACIA = create("acacia");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SWAMP_OAK = create("swamp_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PALE_OAK = create("pale_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK_BEES_005 = create("oak_bees_005");
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH_BEES_005 = create("birch_bees_005");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HUGE_RED_MUSHROOM = create("huge_red_mushroom");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HUGE_BROWN_MUSHROOM = create("huge_brown_mushroom");
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_SPRUCE = create("mega_spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_PINE = create("mega_pine");
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_JUNGLE_TREE = create("mega_jungle_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> AZALEA_TREE = create("azalea_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> MANGROVE = create("mangrove");

    private TreeFeatures() {
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> create(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, Identifier.withDefaultNamespace(name));
    }
}
