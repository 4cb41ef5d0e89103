// Stand-in for Minecraft's enum PathComputationType: the medium a path is computed through.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND,
    WATER,
    AIR;
}
