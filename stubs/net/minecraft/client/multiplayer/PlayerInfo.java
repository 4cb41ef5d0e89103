// Stand-in for Minecraft's class PlayerInfo: one entry of the client's player list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private @Nullable Component tabListDisplayName;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        // Always 0 here, as nothing sets it; in Minecraft, player-list updates from the server set
        // it.
        return latency;
    }

    public @Nullable Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void setTabListDisplayName(@Nullable Component name) {
        this.tabListDisplayName = name;
    }
}
