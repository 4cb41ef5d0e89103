// Skeleton of the stand-in for Minecraft's class NoteBlockInstrument, to be filled from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class NoteBlockInstrument {
}
