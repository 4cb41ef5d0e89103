// Skeleton of the stand-in for Minecraft's class NativeImage, to be filled from the mod's calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
    public static class Format {
    }
}
