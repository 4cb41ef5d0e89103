// Skeleton of the stand-in for Minecraft's class Item, to be filled from the mod's calls.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
    public static class TooltipContext {
    }
}
