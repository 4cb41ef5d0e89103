// Skeleton of the stand-in for Minecraft's class LogUtils, to be filled from the mod's calls.
package com.mojang.logging;

public class LogUtils {
}
