// Skeleton of the stand-in for NeoForge's class DamageContainer, to be filled from the mod's calls.
package net.neoforged.neoforge.common.damagesource;

public class DamageContainer {
    public static class Reduction {
    }
}
