// Skeleton of the stand-in for Minecraft's class LootPoolEntryContainer, to be filled from the mod's calls.
package net.minecraft.world.level.storage.loot.entries;

public class LootPoolEntryContainer {
}
