// Skeleton of the stand-in for Minecraft's class KeyMapping, to be filled from the mod's calls.
package net.minecraft.client;

public class KeyMapping {
    public enum Category {
        ;
    }
}
