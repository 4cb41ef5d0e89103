// Skeleton of the stand-in for Minecraft's class PotionBrewing, to be filled from the mod's calls.
package net.minecraft.world.item.alchemy;

public class PotionBrewing {
    public static class Builder {
    }
}
