// Stand-in for Minecraft's class RandomSpreadType: how a random-spread placement picks its offset in a region.
package net.minecraft.world.level.levelgen.structure.placement;

public enum RandomSpreadType {
    LINEAR,
    TRIANGULAR
}
