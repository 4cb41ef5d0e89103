// Skeleton of the stand-in for Minecraft's class EnumProperty, to be filled from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T> {
}
