// Skeleton of the stand-in for Minecraft's class DamageTypeTags, to be filled from the mod's calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
