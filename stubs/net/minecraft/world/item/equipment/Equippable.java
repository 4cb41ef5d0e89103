// Skeleton of the stand-in for Minecraft's class Equippable, to be filled from the mod's calls.
package net.minecraft.world.item.equipment;

public class Equippable {
}
