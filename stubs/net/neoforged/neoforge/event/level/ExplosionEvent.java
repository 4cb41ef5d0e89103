// Skeleton of the stand-in for NeoForge's class ExplosionEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.level;

public class ExplosionEvent {
    public static class Detonate {
    }
}
