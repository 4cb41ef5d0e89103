// Skeleton of the stand-in for Minecraft's class AttachFace, to be filled from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class AttachFace {
}
