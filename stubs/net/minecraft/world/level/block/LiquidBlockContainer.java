// Skeleton of the stand-in for Minecraft's class LiquidBlockContainer, to be filled from the mod's calls.
package net.minecraft.world.level.block;

public interface LiquidBlockContainer {
}
