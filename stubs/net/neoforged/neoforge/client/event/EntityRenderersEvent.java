// Skeleton of the stand-in for NeoForge's class EntityRenderersEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {
    }
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
