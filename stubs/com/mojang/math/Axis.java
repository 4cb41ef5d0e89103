// Skeleton of the stand-in for Minecraft's class Axis, to be filled from the mod's calls.
package com.mojang.math;

public class Axis {
}
