// Stand-in for Minecraft's class LevelStem: a dimension's type and chunk generator.
package net.minecraft.world.level.dimension;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Holds an optional seed override that the game's two-component record lacks; the two-argument
 * constructor leaves it empty.
 */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator, Optional<Long> seedOverride) {
    public static final ResourceKey<LevelStem> OVERWORLD = create("overworld");
    public static final ResourceKey<LevelStem> NETHER = create("the_nether");
    public static final ResourceKey<LevelStem> END = create("the_end");

    public LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
        this(type, generator, Optional.empty());
    }

    private static ResourceKey<LevelStem> create(String path) {
        return ResourceKey.create(Registries.LEVEL_STEM, Identifier.withDefaultNamespace(path));
    }
}
