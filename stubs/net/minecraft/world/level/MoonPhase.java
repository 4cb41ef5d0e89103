// Stand-in for Minecraft's enum MoonPhase: the eight phases of the moon.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum MoonPhase implements StringRepresentable {
    FULL_MOON,
    WANING_GIBBOUS,
    THIRD_QUARTER,
    WANING_CRESCENT,
    NEW_MOON,
    WAXING_CRESCENT,
    FIRST_QUARTER,
    WAXING_GIBBOUS;

    public static final int COUNT = values().length;
    public static final Codec<MoonPhase> CODEC = Codec.STRING.xmap(
            s -> MoonPhase.valueOf(s.toUpperCase(Locale.ROOT)), MoonPhase::getSerializedName);

    public int index() {
        return ordinal();
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
