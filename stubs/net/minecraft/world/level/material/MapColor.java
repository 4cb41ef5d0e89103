// Skeleton of the stand-in for Minecraft's class MapColor, to be filled from the mod's calls.
package net.minecraft.world.level.material;

public class MapColor {
    public enum Brightness {
        ;
    }
}
