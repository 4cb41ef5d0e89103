// Skeleton of the stand-in for Minecraft's class Permissions, to be filled from the mod's calls.
package net.minecraft.server.permissions;

public class Permissions {
}
