// Skeleton of the stand-in for Minecraft's class Pack, to be filled from the mod's calls.
package net.minecraft.server.packs.repository;

public class Pack {
    public static class Position {
    }
}
