// Skeleton of the stand-in for Minecraft's class BuiltInLootTables, to be filled from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class BuiltInLootTables {
}
