// Skeleton of the stand-in for Minecraft's class StateDefinition, to be filled from the mod's calls.
package net.minecraft.world.level.block.state;

public class StateDefinition {
    public static class Builder<T, U> {
    }
}
