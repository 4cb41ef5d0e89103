// Stand-in for Minecraft's class AtlasIds: the ids of the texture atlases.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");
    public static final Identifier ITEMS = Identifier.withDefaultNamespace("items");
    public static final Identifier GUI = Identifier.withDefaultNamespace("gui");
    public static final Identifier PARTICLES = Identifier.withDefaultNamespace("particles");

    private AtlasIds() {
    }
}
