// Stand-in for Minecraft's record BakedQuad: one baked face of a model with its corners, UVs and material.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        Direction direction, MaterialInfo materialInfo, int[] bakedNormals, int[] bakedColors) {
    /** How a quad is textured, tinted and lit. */
    public record MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, RenderType itemRenderType,
                               int tintIndex, boolean shade, int lightEmission, boolean ambientOcclusion) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
