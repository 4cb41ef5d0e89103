// Skeleton of the stand-in for NeoForge's class EnchantedEntityLootEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.enchanting;

public class EnchantedEntityLootEvent {
}
