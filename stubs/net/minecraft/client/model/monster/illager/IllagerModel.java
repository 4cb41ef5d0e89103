// Skeleton of the stand-in for Minecraft's class IllagerModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.illager;

public class IllagerModel<T> {
}
