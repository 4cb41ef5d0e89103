// Stand-in for Minecraft's class AtlasManager: the sprites of every atlas, by sprite id.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;

public class AtlasManager implements SpriteGetter {
    @Override
    public TextureAtlasSprite get(SpriteId id) {
        return new TextureAtlasSprite(id.atlasLocation(), id.texture());
    }
}
