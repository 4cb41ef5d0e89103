// Skeleton of the stand-in for NeoForge's class RenderNameTagEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RenderNameTagEvent {
    public static class CanRender {
    }
}
