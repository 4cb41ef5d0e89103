// Skeleton of the stand-in for Minecraft's class CaveSpider, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.spider;

public class CaveSpider {
}
