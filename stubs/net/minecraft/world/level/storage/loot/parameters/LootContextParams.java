// Skeleton of the stand-in for Minecraft's class LootContextParams, to be filled from the mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
