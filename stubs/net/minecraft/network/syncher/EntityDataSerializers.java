// Skeleton of the stand-in for Minecraft's class EntityDataSerializers, to be filled from the mod's calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
