// Skeleton of the stand-in for Minecraft's class EntitySelector, to be filled from the mod's calls.
package net.minecraft.world.entity;

public class EntitySelector {
}
