// Skeleton of the stand-in for Minecraft's class GuardianModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.guardian;

public class GuardianModel {
}
