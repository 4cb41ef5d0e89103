// Skeleton of the stand-in for NeoForge's class LivingIncomingDamageEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent {
}
