// Skeleton of the stand-in for Minecraft's class CompassAngleState, to be filled from the mod's calls.
package net.minecraft.client.renderer.item.properties.numeric;

public class CompassAngleState {
    public static class CompassTarget {
    }
}
