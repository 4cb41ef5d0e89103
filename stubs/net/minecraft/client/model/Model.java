// Skeleton of the stand-in for Minecraft's class Model, to be filled from the mod's calls.
package net.minecraft.client.model;

public class Model<T> {
}
