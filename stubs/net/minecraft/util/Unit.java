// Stand-in for Minecraft's enum Unit: a value carrying no information.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
