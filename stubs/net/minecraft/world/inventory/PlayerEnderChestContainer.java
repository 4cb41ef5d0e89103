// Skeleton of the stand-in for Minecraft's class PlayerEnderChestContainer, to be filled from the mod's calls.
package net.minecraft.world.inventory;

public class PlayerEnderChestContainer {
}
