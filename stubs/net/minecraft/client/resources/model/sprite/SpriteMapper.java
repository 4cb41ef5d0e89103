// Stand-in for Minecraft's record SpriteMapper: turns a short id into a sprite of one atlas under a path prefix.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteMapper(Identifier sheet, String prefix) {
    public SpriteId apply(Identifier id) {
        return new SpriteId(sheet, Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + "/" + id.getPath()));
    }
}
