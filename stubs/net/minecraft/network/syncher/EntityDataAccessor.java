// Skeleton of the stand-in for Minecraft's class EntityDataAccessor, to be filled from the mod's calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
