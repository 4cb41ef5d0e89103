// Skeleton of the stand-in for NeoForge's class Tags, to be filled from the mod's calls.
package net.neoforged.neoforge.common;

public class Tags {
    public static class Items {
    }
}
