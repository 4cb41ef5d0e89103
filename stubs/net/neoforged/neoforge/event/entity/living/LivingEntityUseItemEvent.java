// Skeleton of the stand-in for NeoForge's class LivingEntityUseItemEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEntityUseItemEvent {
    public static class Start {
    }
}
