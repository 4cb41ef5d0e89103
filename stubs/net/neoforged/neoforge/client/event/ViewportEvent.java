// Skeleton of the stand-in for NeoForge's class ViewportEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
    public static class ComputeFogColor {
    }
    public static class RenderFog {
    }
}
