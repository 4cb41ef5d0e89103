// Skeleton of the stand-in for NeoForge's class ItemTooltipEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemTooltipEvent {
}
