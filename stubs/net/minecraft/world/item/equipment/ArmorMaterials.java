// Skeleton of the stand-in for Minecraft's class ArmorMaterials, to be filled from the mod's calls.
package net.minecraft.world.item.equipment;

public class ArmorMaterials {
}
