// Skeleton of the stand-in for NeoForge's class ValueIOSerializable, to be filled from the mod's calls.
package net.neoforged.neoforge.common.util;

public interface ValueIOSerializable {
}
