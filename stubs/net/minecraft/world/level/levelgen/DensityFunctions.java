// Stand-in for Minecraft's class DensityFunctions: simple density functions (constants and their sums/products).
package net.minecraft.world.level.levelgen;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction zero() {
        return constant(0.0);
    }

    /**
     * The result keeps the default bounds of -1 to 1 here; the game sums the operands' bounds.
     */
    public static DensityFunction add(DensityFunction a, DensityFunction b) {
        return context -> a.compute(context) + b.compute(context);
    }

    public static DensityFunction mul(DensityFunction a, DensityFunction b) {
        return context -> a.compute(context) * b.compute(context);
    }

    public record Constant(double value) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public double minValue() {
            return value;
        }

        @Override
        public double maxValue() {
            return value;
        }
    }
}
