// Stand-in for Minecraft's class SimpleAnimatedParticle: a sprite particle that steps through its sprite set and fades.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SimpleAnimatedParticle extends SingleQuadParticle {
    protected final SpriteSet sprites;
    private float fadeR;
    private float fadeG;
    private float fadeB;
    private boolean hasFade;

    protected SimpleAnimatedParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, float gravity) {
        super(level, x, y, z, sprites.first());
        this.friction = 0.91F;
        this.gravity = gravity;
        this.sprites = sprites;
    }

    public void setColor(int rgb) {
        setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
    }

    public void setFadeColor(int rgb) {
        this.fadeR = (rgb >> 16 & 0xFF) / 255.0F;
        this.fadeG = (rgb >> 8 & 0xFF) / 255.0F;
        this.fadeB = (rgb & 0xFF) / 255.0F;
        this.hasFade = true;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        setSpriteFromAge(sprites);
        if (age > lifetime / 2) {
            setAlpha(1.0F - ((float) age - lifetime / 2.0F) / lifetime);
            if (hasFade) {
                rCol += (fadeR - rCol) * 0.2F;
                gCol += (fadeG - gCol) * 0.2F;
                bCol += (fadeB - bCol) * 0.2F;
            }
        }
    }
}
