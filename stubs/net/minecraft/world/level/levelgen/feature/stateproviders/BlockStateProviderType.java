// Stand-in for Minecraft's class BlockStateProviderType: the registered type of a block state provider, holding its codec.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.MapCodec;

public class BlockStateProviderType<P extends BlockStateProvider> {
    public static final BlockStateProviderType<SimpleStateProvider> SIMPLE_STATE_PROVIDER =
            net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.BLOCK_STATE_PROVIDER_TYPE,
                    "simple_state_provider", new BlockStateProviderType<>(SimpleStateProvider.CODEC));

    private final MapCodec<P> codec;

    public BlockStateProviderType(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> codec() {
        return codec;
    }
}
