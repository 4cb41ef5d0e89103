// Stand-in for Minecraft's record EntitySpawnRequest: the spawn reason and flag used when loading entities.
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean addToLevel) {
}
