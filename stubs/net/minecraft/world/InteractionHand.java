// Stand-in for Minecraft's enum InteractionHand: main or off hand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
