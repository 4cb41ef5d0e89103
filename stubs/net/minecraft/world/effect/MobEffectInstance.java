// Stand-in for Minecraft's class MobEffectInstance: an effect holder with duration, amplifier and flags.
package net.minecraft.world.effect;

import java.util.Objects;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.Holder;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    // The game's text form: {id, amplifier, duration, ambient, show_particles, show_icon}.
    public static final com.mojang.serialization.Codec<MobEffectInstance> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.holderByNameCodec().fieldOf("id")
                            .forGetter(MobEffectInstance::getEffect),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("amplifier", 0).forGetter(MobEffectInstance::getAmplifier),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("duration", 0).forGetter(MobEffectInstance::getDuration),
                    com.mojang.serialization.Codec.BOOL.optionalFieldOf("ambient", false).forGetter(MobEffectInstance::isAmbient),
                    com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_particles", true).forGetter(MobEffectInstance::isVisible),
                    com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_icon", true).forGetter(MobEffectInstance::showIcon)
            // Read amplifier first, then duration: the constructor takes them the other way round.
            ).apply(i, (id, amplifier, duration, ambient, particles, icon)
                    -> new MobEffectInstance(id, duration, amplifier, ambient, particles, icon)));

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    public int mapDuration(IntUnaryOperator mapper) {
        return isInfiniteDuration() ? duration : mapper.applyAsInt(duration);
    }

    public boolean is(Holder<MobEffect> other) {
        return other != null && (effect == other || Objects.equals(effect, other)
                || (effect != null && effect.value() == other.value()));
    }

    public boolean update(MobEffectInstance other) {
        if (!is(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.duration > duration || other.isInfiniteDuration())) {
            duration = other.duration;
            changed = true;
        }
        return changed;
    }

    /** Counts the duration down by one tick; false once it has run out. */
    public boolean tickDown() {
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    public String getDescriptionId() {
        return effect == null ? "effect" : effect.value().getDescriptionId();
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        return Integer.compare(duration, other.duration);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && duration == m.duration && amplifier == m.amplifier
                && ambient == m.ambient && visible == m.visible && showIcon == m.showIcon && Objects.equals(effect, m.effect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(effect, duration, amplifier, ambient);
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
