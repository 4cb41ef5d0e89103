// Skeleton of the stand-in for Minecraft's class GameRules, to be filled from the mod's calls.
package net.minecraft.world.level.gamerules;

public class GameRules {
}
