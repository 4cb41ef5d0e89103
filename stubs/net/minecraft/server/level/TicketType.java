// Skeleton of the stand-in for Minecraft's class TicketType, to be filled from the mod's calls.
package net.minecraft.server.level;

public class TicketType {
}
