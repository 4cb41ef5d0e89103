// Stand-in for Minecraft's record SoundEvent: a sound id with an optional fixed range.
package net.minecraft.sounds;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    /**
     * Only the id round-trips, so a fixed range is lost, unlike Minecraft's codec, which writes
     * sound_id and an optional range.
     */
    public static final Codec<SoundEvent> DIRECT_CODEC = Identifier.CODEC.xmap(SoundEvent::createVariableRangeEvent, SoundEvent::location);
    public static final Codec<Holder<SoundEvent>> CODEC = DIRECT_CODEC.xmap(Holder::direct, Holder::value);

    public static SoundEvent createVariableRangeEvent(Identifier id) {
        return new SoundEvent(id, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(Identifier id, float range) {
        return new SoundEvent(id, Optional.of(range));
    }

    public float getRange(float volume) {
        return fixedRange.orElse(volume > 1.0F ? 16.0F * volume : 16.0F);
    }
}
