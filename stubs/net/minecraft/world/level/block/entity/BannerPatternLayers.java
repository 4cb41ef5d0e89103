// Stand-in for Minecraft's record BannerPatternLayers: the ordered pattern layers of a banner.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());
    // Written as "pattern_id color" lines; read back only as far as the stand-in can (no registry lookup here).
    public static final Codec<BannerPatternLayers> CODEC = Codec.STRING.listOf().xmap(
            lines -> EMPTY,
            patterns -> {
                List<String> out = new ArrayList<>();
                for (Layer l : patterns.layers()) {
                    out.add(l.pattern().unwrapKey().map(k -> k.identifier().toString()).orElse("?") + " " + l.color().getName());
                }
                return out;
            });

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
