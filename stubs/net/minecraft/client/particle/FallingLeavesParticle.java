// Stand-in for Minecraft's class FallingLeavesParticle: a leaf that falls and drifts sideways.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * There is no tick override here, so swirl, flowAway and sideAcceleration never act; Minecraft's
 * leaf also drifts sideways and rotates as it falls.
 */
public class FallingLeavesParticle extends SingleQuadParticle {
    private final float fallAcceleration;
    private final float sideAcceleration;
    private final boolean swirl;
    private final boolean flowAway;

    public FallingLeavesParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite,
                                 float fallAcceleration, float sideAcceleration, boolean swirl, boolean flowAway,
                                 float scale, float startVelocity) {
        super(level, x, y, z, sprite);
        this.fallAcceleration = fallAcceleration;
        this.sideAcceleration = sideAcceleration;
        this.swirl = swirl;
        this.flowAway = flowAway;
        this.lifetime = 300;
        this.gravity = fallAcceleration * 1.2F * 0.0025F;
        this.quadSize *= scale;
        this.yd = -startVelocity;
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }
}
