// Stand-in for NeoForge's class FluidType: a kind of fluid, compared by identity.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final String name;

    public FluidType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FluidType[" + name + "]";
    }
}
