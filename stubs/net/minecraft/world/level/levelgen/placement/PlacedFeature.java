// Stand-in for Minecraft's class PlacedFeature: a configured feature with its placement rules (the rules are not applied).
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    public static final Codec<PlacedFeature> DIRECT_CODEC = ConfiguredFeature.CODEC.fieldOf("feature")
            .xmap(f -> new PlacedFeature(f, List.of()), PlacedFeature::feature).codec();
    public static final Codec<Holder<PlacedFeature>> CODEC =
            RegistryFileCodec.create(Registries.PLACED_FEATURE, DIRECT_CODEC);

    // Places the configured feature at the origin itself: placement rules are not simulated.
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return feature.value().place(level, generator, random, origin);
    }
}
