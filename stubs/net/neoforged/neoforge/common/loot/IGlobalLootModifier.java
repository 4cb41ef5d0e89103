// Skeleton of the stand-in for NeoForge's class IGlobalLootModifier, to be filled from the mod's calls.
package net.neoforged.neoforge.common.loot;

public class IGlobalLootModifier {
}
