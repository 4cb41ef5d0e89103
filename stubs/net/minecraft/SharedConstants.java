// Skeleton of the stand-in for Minecraft's class SharedConstants, to be filled from the mod's calls.
package net.minecraft;

public class SharedConstants {
}
