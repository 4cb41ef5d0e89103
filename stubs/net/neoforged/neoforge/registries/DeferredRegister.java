// Skeleton of the stand-in for NeoForge's class DeferredRegister, to be filled from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Blocks {
    }
    public static class DataComponents {
    }
    public static class Items {
    }
}
