// Skeleton of the stand-in for Minecraft's class LootContext, to be filled from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
