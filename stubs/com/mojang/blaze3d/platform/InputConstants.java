// Skeleton of the stand-in for Minecraft's class InputConstants, to be filled from the mod's calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Type<T> {
    }
}
