// Skeleton of the stand-in for Minecraft's class InputWithModifiers, to be filled from the mod's calls.
package net.minecraft.client.input;

public class InputWithModifiers {
}
