// Skeleton of the stand-in for Minecraft's class ClientLevel, to be filled from the mod's calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
