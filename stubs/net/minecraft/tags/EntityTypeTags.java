// Skeleton of the stand-in for Minecraft's class EntityTypeTags, to be filled from the mod's calls.
package net.minecraft.tags;

public class EntityTypeTags {
}
