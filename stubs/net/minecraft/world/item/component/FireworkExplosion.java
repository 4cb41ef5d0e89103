// Stand-in for Minecraft's record FireworkExplosion: one firework burst.
package net.minecraft.world.item.component;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.util.StringRepresentable;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    private static final Codec<IntList> COLORS = Codec.INT.listOf().xmap(IntArrayList::new, l -> l);
    // The game's text form: {shape, colors, fade_colors, has_trail, has_twinkle}.
    public static final Codec<FireworkExplosion> CODEC = RecordCodecBuilder.create(i -> i.group(
            StringRepresentable.fromEnum(Shape::values).fieldOf("shape").forGetter(FireworkExplosion::shape),
            COLORS.optionalFieldOf("colors", IntList.of()).forGetter(FireworkExplosion::colors),
            COLORS.optionalFieldOf("fade_colors", IntList.of()).forGetter(FireworkExplosion::fadeColors),
            Codec.BOOL.optionalFieldOf("has_trail", false).forGetter(FireworkExplosion::hasTrail),
            Codec.BOOL.optionalFieldOf("has_twinkle", false).forGetter(FireworkExplosion::hasTwinkle)
    ).apply(i, FireworkExplosion::new));

    public enum Shape implements StringRepresentable {
        SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
