// Skeleton of the stand-in for Minecraft's class CreativeModeTab, to be filled from the mod's calls.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static class ItemDisplayParameters {
    }
    public static class Output {
    }
    public static class TabVisibility {
    }
    public static class Type<T> {
    }
}
