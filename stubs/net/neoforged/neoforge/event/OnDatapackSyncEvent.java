// Stand-in for NeoForge's class OnDatapackSyncEvent: data is being synced to one player (login) or all (reload, player null).
package net.neoforged.neoforge.event;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    @Nullable
    private final ServerPlayer player;

    public OnDatapackSyncEvent(@Nullable ServerPlayer player) {
        this.player = player;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}
