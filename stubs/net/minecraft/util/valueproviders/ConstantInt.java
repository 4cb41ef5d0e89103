// Skeleton of the stand-in for Minecraft's class ConstantInt, to be filled from the mod's calls.
package net.minecraft.util.valueproviders;

public class ConstantInt {
}
