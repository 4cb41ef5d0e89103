// Stand-in for Minecraft's class FlowingFluid: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private FlowingFluid flowing;
    private FlowingFluid sourceFluid;

    protected FlowingFluid(String name, boolean source) {
        super(name, source);
    }

    static void pair(FlowingFluid source, FlowingFluid flowing) {
        source.sourceFluid = source;
        source.flowing = flowing;
        flowing.sourceFluid = source;
        flowing.flowing = flowing;
        flowing.setFamily(source);
    }

    public Fluid getFlowing() {
        return flowing;
    }

    public Fluid getSource() {
        return sourceFluid;
    }

    /**
     * Ignores falling, unlike Minecraft, which sets it as a state property here and in getFlowing.
     */
    public FluidState getSource(boolean falling) {
        return sourceFluid.defaultFluidState();
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(flowing, amount);
    }
}
