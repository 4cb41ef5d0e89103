// Skeleton of the stand-in for Minecraft's class GameEvent, to be filled from the mod's calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static class Context {
    }
}
