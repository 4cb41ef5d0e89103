// Skeleton of the stand-in for Minecraft's class FoodProperties, to be filled from the mod's calls.
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
