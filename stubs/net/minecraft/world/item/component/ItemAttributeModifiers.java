// Skeleton of the stand-in for Minecraft's class ItemAttributeModifiers, to be filled from the mod's calls.
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
    public static class Entry {
    }
}
