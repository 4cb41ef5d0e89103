// Skeleton of the stand-in for Minecraft's class SelectItemModelProperty, to be filled from the mod's calls.
package net.minecraft.client.renderer.item.properties.select;

public interface SelectItemModelProperty<T> {
    public static class Type<T, U> {
    }
}
