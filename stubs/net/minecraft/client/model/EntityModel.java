// Skeleton of the stand-in for Minecraft's class EntityModel, to be filled from the mod's calls.
package net.minecraft.client.model;

public class EntityModel<T> {
}
