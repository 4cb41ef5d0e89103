package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

/**
 * The two soul-fire sprites of the block atlas, drawn in place of the fire sprites on soul-burning
 * entities.
 */
public final class SoulFireSprites {

    private SoulFireSprites() {}

    public static final SpriteId SOUL_FIRE_0 =
            new SpriteId(Sheets.BLOCKS_ATLAS, Identifier.withDefaultNamespace("block/soul_fire_0"));
    public static final SpriteId SOUL_FIRE_1 =
            new SpriteId(Sheets.BLOCKS_ATLAS, Identifier.withDefaultNamespace("block/soul_fire_1"));
}
