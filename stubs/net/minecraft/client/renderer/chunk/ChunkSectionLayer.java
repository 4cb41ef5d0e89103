// Stand-in for Minecraft's enum ChunkSectionLayer: the block render layers of a chunk section.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT,
    TRIPWIRE
}
