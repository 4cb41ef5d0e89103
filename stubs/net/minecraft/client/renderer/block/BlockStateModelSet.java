// Stand-in for Minecraft's class BlockStateModelSet: the block-state models and their particle sprites.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private static final Identifier BLOCKS_ATLAS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    private static final Identifier MISSING = Identifier.fromNamespaceAndPath("minecraft", "missingno");

    public ParticleMaterial getParticleMaterial(BlockState state) {
        return new ParticleMaterial(new TextureAtlasSprite(BLOCKS_ATLAS, MISSING));
    }

    /** The particle texture of a block state. */
    public record ParticleMaterial(TextureAtlasSprite sprite) {
    }
}
