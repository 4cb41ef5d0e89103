// Stand-in for Minecraft's class FeatureConfiguration: the configuration type of a feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
    NoneFeatureConfiguration NONE = NoneFeatureConfiguration.INSTANCE;
}
