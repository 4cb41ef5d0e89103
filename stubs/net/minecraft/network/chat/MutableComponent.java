// Skeleton of the stand-in for Minecraft's class MutableComponent, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
