// Skeleton of the stand-in for NeoForge's class IEntityWithComplexSpawn, to be filled from the mod's calls.
package net.neoforged.neoforge.entity;

public interface IEntityWithComplexSpawn {
}
