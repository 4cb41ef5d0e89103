// Skeleton of the stand-in for Minecraft's class MsgCommand, to be filled from the mod's calls.
package net.minecraft.server.commands;

public class MsgCommand {
}
