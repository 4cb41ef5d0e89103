// Skeleton of the stand-in for Minecraft's class WanderingTrader, to be filled from the mod's calls.
package net.minecraft.world.entity.npc.wanderingtrader;

public class WanderingTrader {
}
