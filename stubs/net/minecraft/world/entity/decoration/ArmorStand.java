// Skeleton of the stand-in for Minecraft's class ArmorStand, to be filled from the mod's calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
