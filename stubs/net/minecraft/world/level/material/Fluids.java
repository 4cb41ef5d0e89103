// Stand-in for Minecraft's class Fluids: the vanilla fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() {
    }

    public static final Fluid EMPTY = new Fluid("empty", false);
    public static final FlowingFluid WATER = new FlowingFluid("water", true);
    public static final FlowingFluid FLOWING_WATER = new FlowingFluid("water", false);
    public static final FlowingFluid LAVA = new FlowingFluid("lava", true);
    public static final FlowingFluid FLOWING_LAVA = new FlowingFluid("lava", false);

    static {
        FlowingFluid.pair(WATER, FLOWING_WATER);
        FlowingFluid.pair(LAVA, FLOWING_LAVA);
    }
}
