// Stand-in for Minecraft's record Weighted: a value with an integer weight.
package net.minecraft.util.random;

public record Weighted<T>(T value, int weight) {
    public <U> Weighted<U> map(java.util.function.Function<T, U> f) {
        return new Weighted<>(f.apply(value), weight);
    }
}
