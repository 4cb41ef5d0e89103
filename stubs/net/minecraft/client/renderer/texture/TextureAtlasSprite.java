// Stand-in for Minecraft's class TextureAtlasSprite: a sprite's place in its atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier name;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public Identifier name() {
        return name;
    }

    /**
     * Every sprite spans the whole atlas here; Minecraft gives each sprite its own UV region.
     */
    public float getU0() {
        return 0.0F;
    }

    public float getU1() {
        return 1.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getV1() {
        return 1.0F;
    }

    public float getU(float u) {
        return u;
    }

    public float getV(float v) {
        return v;
    }
}
