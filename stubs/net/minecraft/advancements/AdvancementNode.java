// Skeleton of the stand-in for Minecraft's class AdvancementNode, to be filled from the mod's calls.
package net.minecraft.advancements;

public class AdvancementNode {
}
