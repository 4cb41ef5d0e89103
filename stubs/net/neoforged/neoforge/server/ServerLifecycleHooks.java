// Stand-in for NeoForge's class ServerLifecycleHooks: the running server, set by the host.
package net.neoforged.neoforge.server;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Host hook: called when the stand-in server starts (and with null when it stops).
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
