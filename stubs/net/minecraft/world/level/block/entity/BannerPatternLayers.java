// Stand-in for Minecraft's record BannerPatternLayers: the ordered pattern layers of a banner.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());
    private static final Codec<BannerPattern> DIRECT_PATTERN = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("asset_id").forGetter(BannerPattern::assetId),
            Codec.STRING.fieldOf("translation_key").forGetter(BannerPattern::translationKey)
    ).apply(i, BannerPattern::new));
    // Each layer as {pattern: the pattern's id (or the pattern itself when it has none), color: the dye's name}.
    private static final Codec<Layer> LAYER = RecordCodecBuilder.create(i -> i.group(
            RegistryFileCodec.create(Registries.BANNER_PATTERN, DIRECT_PATTERN).fieldOf("pattern").forGetter(Layer::pattern),
            DyeColor.CODEC.fieldOf("color").forGetter(Layer::color)
    ).apply(i, Layer::new));
    public static final Codec<BannerPatternLayers> CODEC = LAYER.listOf().xmap(BannerPatternLayers::new, BannerPatternLayers::layers);

    public BannerPatternLayers removeLast() {
        return layers.isEmpty() ? this : new BannerPatternLayers(List.copyOf(layers.subList(0, layers.size() - 1)));
    }

    /** One pattern in one colour. */
    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {
    }

    public static class Builder {
        private final List<Layer> layers = new ArrayList<>();

        public Builder add(Holder<BannerPattern> pattern, DyeColor color) {
            layers.add(new Layer(pattern, color));
            return this;
        }

        public Builder add(Layer layer) {
            layers.add(layer);
            return this;
        }

        public Builder addAll(BannerPatternLayers other) {
            layers.addAll(other.layers());
            return this;
        }

        public BannerPatternLayers build() {
            return new BannerPatternLayers(List.copyOf(layers));
        }
    }
}
