// Skeleton of the stand-in for NeoForge's class LivingDropsEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent {
}
