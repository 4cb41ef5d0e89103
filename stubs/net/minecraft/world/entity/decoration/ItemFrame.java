// Skeleton of the stand-in for Minecraft's class ItemFrame, to be filled from the mod's calls.
package net.minecraft.world.entity.decoration;

public class ItemFrame {
}
