// Skeleton of the stand-in for Minecraft's class VaultBlockEntity, to be filled from the mod's calls.
package net.minecraft.world.level.block.entity.vault;

public class VaultBlockEntity {
    public static class Server {
    }
}
