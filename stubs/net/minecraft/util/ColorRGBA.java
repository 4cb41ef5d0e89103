// Stand-in for Minecraft's record ColorRGBA: a packed RGBA colour.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}
