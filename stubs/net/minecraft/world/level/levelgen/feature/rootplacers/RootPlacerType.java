// Stand-in for Minecraft's class RootPlacerType: the registered type of a root placer, holding its codec.
package net.minecraft.world.level.levelgen.feature.rootplacers;

import com.mojang.serialization.MapCodec;

public class RootPlacerType<P extends RootPlacer> {
    private final MapCodec<P> codec;

    public RootPlacerType(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> codec() {
        return codec;
    }
}
