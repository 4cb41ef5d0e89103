// Stand-in for NeoForge's class ServerStartingEvent: the server is starting.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {

    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
