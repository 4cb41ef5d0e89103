// Skeleton of the stand-in for NeoForge's class RegisterBrewingRecipesEvent, to be filled from the mod's calls.
package net.neoforged.neoforge.event.brewing;

public class RegisterBrewingRecipesEvent {
}
