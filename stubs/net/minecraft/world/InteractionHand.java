// Skeleton of the stand-in for Minecraft's class InteractionHand, to be filled from the mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    ;
}
