// Skeleton of the stand-in for NeoForge's class EnchantedBlockLootEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.enchanting;

public class EnchantedBlockLootEvent {
}
