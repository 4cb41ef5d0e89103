// Skeleton of the stand-in for Minecraft's class Hoglin, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.hoglin;

public class Hoglin {
}
