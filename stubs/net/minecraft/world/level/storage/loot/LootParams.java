// Skeleton of the stand-in for Minecraft's class LootParams, to be filled from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}
