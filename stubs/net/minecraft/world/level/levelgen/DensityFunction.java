// Stand-in for Minecraft's class DensityFunction: a function of block position used by world generation.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    double compute(FunctionContext context);

    default double minValue() {
        return -1.0;
    }

    default double maxValue() {
        return 1.0;
    }

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }
}
