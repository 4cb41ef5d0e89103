// Skeleton of the stand-in for Minecraft's class WitherBossModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.wither;

public class WitherBossModel {
}
