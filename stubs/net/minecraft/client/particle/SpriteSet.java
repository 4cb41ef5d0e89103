// Stand-in for Minecraft's interface SpriteSet: the sprites of a particle type.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int index, int max);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
