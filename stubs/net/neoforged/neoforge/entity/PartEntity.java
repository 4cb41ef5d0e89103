// Skeleton of the stand-in for NeoForge's class PartEntity, to be filled from the mod's calls.
package net.neoforged.neoforge.entity;

public class PartEntity<T> {
}
