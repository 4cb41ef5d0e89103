// Skeleton of the stand-in for Minecraft's class VaultState, to be filled from the mod's calls.
package net.minecraft.world.level.block.entity.vault;

public class VaultState {
}
