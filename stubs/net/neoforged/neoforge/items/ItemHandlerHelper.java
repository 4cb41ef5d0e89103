// Skeleton of the stand-in for NeoForge's class ItemHandlerHelper, to be filled from the mod's calls.
package net.neoforged.neoforge.items;

public class ItemHandlerHelper {
}
