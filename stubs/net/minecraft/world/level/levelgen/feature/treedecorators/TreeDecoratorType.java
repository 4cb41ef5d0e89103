// Skeleton of the stand-in for Minecraft's class TreeDecoratorType, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.treedecorators;

public class TreeDecoratorType<T> {
}
