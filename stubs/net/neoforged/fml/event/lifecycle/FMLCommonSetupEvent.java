// Skeleton of the stand-in for NeoForge's class FMLCommonSetupEvent, to be filled from the mod's calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
