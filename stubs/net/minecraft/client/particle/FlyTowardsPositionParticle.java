// Stand-in for Minecraft's class FlyTowardsPositionParticle: a particle that flies from an offset toward its start point.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class FlyTowardsPositionParticle extends SingleQuadParticle {
    private final double xStart;
    private final double yStart;
    private final double zStart;

    public FlyTowardsPositionParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                      TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.xStart = x;
        this.yStart = y;
        this.zStart = z;
        this.hasPhysics = false;
        this.lifetime = (int) (random.nextFloat() * 10.0F) + 30;
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float t = 1.0F - (float) age / lifetime;
        // The path here is a straight line; Minecraft's tick also subtracts 1.2 times
        // (age/lifetime) to the fourth power from y, so the particle dips near its end.
        setPos(xStart + xd * t, yStart + yd * t, zStart + zd * t);
    }
}
