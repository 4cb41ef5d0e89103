// Skeleton of the stand-in for NeoForge's class ItemTossEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.item;

public class ItemTossEvent {
}
