// Stand-in for Minecraft's class BlockTintSources: the vanilla tint sources (fixed default colours here).
package net.minecraft.client.color.block;


public final class BlockTintSources {
    private static final int GRASS = 0xFF91BD59;
    private static final int FOLIAGE = 0xFF77AB2F;

    private BlockTintSources() {
    }

    public static BlockTintSource constant(int color) {
        return state -> color;
    }

    /**
     * Every source gives one fixed colour, where Minecraft's grass and foliage tints vary by
     * biome.
     */
    public static BlockTintSource grass() {
        return constant(GRASS);
    }

    public static BlockTintSource grassBlock() {
        return constant(GRASS);
    }

    public static BlockTintSource doubleTallGrass() {
        return constant(GRASS);
    }

    public static BlockTintSource foliage() {
        return constant(FOLIAGE);
    }
}
