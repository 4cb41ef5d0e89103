// Skeleton of the stand-in for NeoForge's class MobEffectEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class MobEffectEvent {
    public static class Expired {
    }
    public static class Remove {
    }
}
