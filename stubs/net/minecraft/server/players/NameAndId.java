// Stand-in for Minecraft's record NameAndId: a player's UUID and name.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }

    public static NameAndId createOffline(String name) {
        return new NameAndId(net.minecraft.core.UUIDUtil.createOfflinePlayerUUID(name), name);
    }
}
