// Skeleton of the stand-in for Minecraft's class ValueInput, to be filled from the mod's calls.
package net.minecraft.world.level.storage;

public class ValueInput {
}
