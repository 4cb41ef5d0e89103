// Stand-in for Minecraft's class MapColor: a map colour with its id; the stand-in's palette is its own.
package net.minecraft.world.level.material;

public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];

    public static final MapColor NONE = new MapColor(0, 0x000000);
    public static final MapColor GRASS = new MapColor(1, 0xBFAE5F);
    public static final MapColor SAND = new MapColor(2, 0x81BF5F);
    public static final MapColor WOOL = new MapColor(3, 0x5FBF8C);
    public static final MapColor FIRE = new MapColor(4, 0x5FA3BF);
    public static final MapColor ICE = new MapColor(5, 0x6A5FBF);
    public static final MapColor METAL = new MapColor(6, 0xB85FBF);
    public static final MapColor PLANT = new MapColor(7, 0xBF5F77);
    public static final MapColor SNOW = new MapColor(8, 0xBF965F);
    public static final MapColor CLAY = new MapColor(9, 0x99BF5F);
    public static final MapColor DIRT = new MapColor(10, 0x5FBF74);
    public static final MapColor STONE = new MapColor(11, 0x5FBBBF);
    public static final MapColor WATER = new MapColor(12, 0x5F6CBF);
    public static final MapColor WOOD = new MapColor(13, 0xA15FBF);
    public static final MapColor QUARTZ = new MapColor(14, 0xBF5F8E);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xBF7F5F);
    public static final MapColor COLOR_MAGENTA = new MapColor(16, 0xB0BF5F);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x62BF5F);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0x5FBFAB);
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor(19, 0x5F84BF);
    public static final MapColor COLOR_PINK = new MapColor(20, 0x895FBF);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0xBF5FA6);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0xBF675F);
    public static final MapColor COLOR_CYAN = new MapColor(23, 0xBFB65F);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x79BF5F);
    public static final MapColor COLOR_BLUE = new MapColor(25, 0x5FBF94);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x5F9BBF);
    public static final MapColor COLOR_GREEN = new MapColor(27, 0x725FBF);
    public static final MapColor COLOR_RED = new MapColor(28, 0xBF5FBD);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0xBF5F6F);
    public static final MapColor GOLD = new MapColor(30, 0xBF9E5F);
    public static final MapColor DIAMOND = new MapColor(31, 0x91BF5F);
    public static final MapColor LAPIS = new MapColor(32, 0x5FBF7C);
    public static final MapColor EMERALD = new MapColor(33, 0x5FB3BF);
    public static final MapColor PODZOL = new MapColor(34, 0x5F64BF);
    public static final MapColor NETHER = new MapColor(35, 0xA95FBF);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(36, 0xBF5F86);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(37, 0xBF875F);
    public static final MapColor TERRACOTTA_MAGENTA = new MapColor(38, 0xA8BF5F);
    public static final MapColor TERRACOTTA_LIGHT_BLUE = new MapColor(39, 0x5FBF65);
    public static final MapColor TERRACOTTA_YELLOW = new MapColor(40, 0x5FBFB3);
    public static final MapColor TERRACOTTA_LIGHT_GREEN = new MapColor(41, 0x5F7CBF);
    public static final MapColor TERRACOTTA_PINK = new MapColor(42, 0x915FBF);
    public static final MapColor TERRACOTTA_GRAY = new MapColor(43, 0xBF5F9E);
    public static final MapColor TERRACOTTA_LIGHT_GRAY = new MapColor(44, 0xBF6F5F);
    public static final MapColor TERRACOTTA_CYAN = new MapColor(45, 0xBFBE5F);
    public static final MapColor TERRACOTTA_PURPLE = new MapColor(46, 0x71BF5F);
    public static final MapColor TERRACOTTA_BLUE = new MapColor(47, 0x5FBF9C);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(48, 0x5F93BF);
    public static final MapColor TERRACOTTA_GREEN = new MapColor(49, 0x7A5FBF);
    public static final MapColor TERRACOTTA_RED = new MapColor(50, 0xBF5FB5);
    public static final MapColor TERRACOTTA_BLACK = new MapColor(51, 0xBF5F67);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(52, 0xBFA65F);
    public static final MapColor CRIMSON_STEM = new MapColor(53, 0x89BF5F);
    public static final MapColor CRIMSON_HYPHAE = new MapColor(54, 0x5FBF84);
    public static final MapColor WARPED_NYLIUM = new MapColor(55, 0x5FABBF);
    public static final MapColor WARPED_STEM = new MapColor(56, 0x625FBF);
    public static final MapColor WARPED_HYPHAE = new MapColor(57, 0xB15FBF);
    public static final MapColor WARPED_WART_BLOCK = new MapColor(58, 0xBF5F7E);
    public static final MapColor DEEPSLATE = new MapColor(59, 0xBF8F5F);
    public static final MapColor RAW_IRON = new MapColor(60, 0xA0BF5F);
    public static final MapColor GLOW_LICHEN = new MapColor(61, 0x5FBF6D);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        if (id < 0 || id >= BY_ID.length) throw new IndexOutOfBoundsException("Map colour id " + id);
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }

    /**
     * An id outside the table gives NONE here, unlike Minecraft, which throws.
     */
    public static MapColor byId(int id) {
        return id >= 0 && id < BY_ID.length && BY_ID[id] != null ? BY_ID[id] : NONE;
    }

    public int calculateARGBColor(Brightness brightness) {
        if (this == NONE) return 0;
        int r = (col >> 16 & 255) * brightness.modifier / 255;
        int g = (col >> 8 & 255) * brightness.modifier / 255;
        int b = (col & 255) * brightness.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id & 3);
    }

    /** The four shades a map draws a colour in. */
    public enum Brightness {
        LOW(0, 175),
        NORMAL(1, 215),
        HIGH(2, 255),
        LOWEST(3, 130);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }

        public static Brightness byId(int id) {
            return values()[id & 3];
        }
    }
}
