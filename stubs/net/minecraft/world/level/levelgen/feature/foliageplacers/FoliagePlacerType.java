// Stand-in for Minecraft's class FoliagePlacerType: the registered type of a foliage placer, holding its codec.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.mojang.serialization.MapCodec;

public class FoliagePlacerType<P extends FoliagePlacer> {
    private final MapCodec<P> codec;

    public FoliagePlacerType(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> codec() {
        return codec;
    }
}
