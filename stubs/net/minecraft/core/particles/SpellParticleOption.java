// Stand-in for Minecraft's class SpellParticleOption: a tinted spell particle with a power value.
package net.minecraft.core.particles;

import net.minecraft.util.ARGB;

public class SpellParticleOption implements ParticleOptions {
    private final ParticleType<SpellParticleOption> type;
    private final int color;
    private final float power;

    private SpellParticleOption(ParticleType<SpellParticleOption> type, int color, float power) {
        this.type = type;
        this.color = color;
        this.power = power;
    }

    public static SpellParticleOption create(ParticleType<SpellParticleOption> type, int color, float power) {
        return new SpellParticleOption(type, color, power);
    }

    public static SpellParticleOption create(ParticleType<SpellParticleOption> type, float r, float g, float b, float power) {
        return new SpellParticleOption(type, ARGB.colorFromFloat(1.0F, r, g, b), power);
    }

    @Override
    public ParticleType<SpellParticleOption> getType() {
        return type;
    }

    public float getRed() {
        return ARGB.redFloat(color);
    }

    public float getGreen() {
        return ARGB.greenFloat(color);
    }

    public float getBlue() {
        return ARGB.blueFloat(color);
    }

    public float getPower() {
        return power;
    }
}
