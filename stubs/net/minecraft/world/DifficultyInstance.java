// Stand-in for Minecraft's class DifficultyInstance: local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        // Day time, inhabited time and moon brightness are ignored, unlike Minecraft, so NORMAL
        // always gives 2 × 0.75 + 0.75 = 2.25.
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0.0F : base.getId() * 0.75F + 0.75F;
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    public boolean isHard() {
        return effectiveDifficulty >= Difficulty.HARD.ordinal();
    }

    public boolean isHarderThan(float f) {
        return effectiveDifficulty > f;
    }

    public float getSpecialMultiplier() {
        if (effectiveDifficulty < 2.0F) return 0.0F;
        return effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }
}
