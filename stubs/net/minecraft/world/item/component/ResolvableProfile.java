// Stand-in for Minecraft's class ResolvableProfile: a player head's profile, by name, id or full profile.
package net.minecraft.world.item.component;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.UUIDUtil;

public final class ResolvableProfile {
    // The game's text form: {id, name}; both make a resolved profile, one alone a partial one.
    public static final Codec<ResolvableProfile> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.optionalFieldOf("id").forGetter(r -> r.profile().map(GameProfile::id).or(r::id)),
            Codec.STRING.optionalFieldOf("name").forGetter(r -> r.profile().map(GameProfile::name).or(r::name))
    ).apply(i, (id, name) -> id.isPresent() && name.isPresent() ? createResolved(new GameProfile(id.get(), name.get()))
            : new ResolvableProfile(null, id.orElse(null), name.orElse(null))));

    private final GameProfile profile;
    private final UUID id;
    private final String name;

    private ResolvableProfile(GameProfile profile, UUID id, String name) {
        this.profile = profile;
        this.id = id;
        this.name = name;
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile, null, null);
    }

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(null, id, null);
    }

    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(null, null, name);
    }

    public Optional<GameProfile> profile() {
        return Optional.ofNullable(profile);
    }

    public Optional<UUID> id() {
        return Optional.ofNullable(id);
    }

    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResolvableProfile r && Objects.equals(profile, r.profile) && Objects.equals(id, r.id)
                && Objects.equals(name, r.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(profile, id, name);
    }
}
