// Stand-in for Minecraft's enum DyeColor: the sixteen dye colours with their names.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F),
    PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA),
    BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    public static final com.mojang.serialization.Codec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, DyeColor> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.idMapper(DyeColor::byId, DyeColor::getId);

    private final int color;

    DyeColor(int color) {
        this.color = color;
    }

    public int getId() {
        return ordinal();
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public int getTextureDiffuseColor() {
        return 0xFF000000 | color;
    }

    /**
     * The game keeps separate firework and text colours for each dye, while this stub returns the
     * same RGB for both.
     */
    public int getFireworkColor() {
        return color;
    }

    public int getTextColor() {
        return color;
    }

    /**
     * Null in this stub, where the game gives each colour its own map colour.
     */
    public net.minecraft.world.level.material.MapColor getMapColor() {
        return null;
    }

    public static DyeColor byId(int id) {
        DyeColor[] all = values();
        return id >= 0 && id < all.length ? all[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor c : values()) if (c.getName().equals(name)) return c;
        return fallback;
    }

    @Override
    public String toString() {
        return getName();
    }
}
