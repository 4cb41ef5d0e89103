// Skeleton of the stand-in for Minecraft's class DoorHingeSide, to be filled from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class DoorHingeSide {
}
