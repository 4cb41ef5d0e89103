// Skeleton of the stand-in for Minecraft's class NameAndId, to be filled from the mod's calls.
package net.minecraft.server.players;

public class NameAndId {
}
