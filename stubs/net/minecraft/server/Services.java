// Stand-in for Minecraft's record Services: the server's external services (only the name cache here).
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache) {
    public Services() {
        this(new UserNameToIdResolver.Simple());
    }
}
