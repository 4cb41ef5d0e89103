package com.renrito.exfilcraft;

import com.renrito.exfilcraft.example.Host;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Helpers of the registry/blocks/items/entities tests: players on the overworld, levels, action-bar text. */
public final class RegistryAreaWorld {
    private RegistryAreaWorld() {
    }

    /** Stands a logged-in player on the overworld with an empty inventory (login puts them at home with a kit). */
    public static ServerPlayer onOverworld(ServerPlayer player) {
        player.teleportTo(Host.shared().server().overworld(), 0.5, 64, 0.5, Set.of(), 0f, 0f, true);
        player.getInventory().clearContent();
        return player;
    }

    /** The server's level under this key, made if it is missing. */
    public static ServerLevel levelOf(ResourceKey<Level> key) {
        ServerLevel level = Host.shared().server().getLevel(key);
        if (level == null) {
            level = new ServerLevel(Host.shared().server(), key);
            Host.shared().server().addLevel(level);
        }
        return level;
    }

    /** The last system message the player was sent (action bar or chat). */
    public static String lastActionBar(ServerPlayer player) {
        List<Component> messages = player.getSystemMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
