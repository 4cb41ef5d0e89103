// Stand-in for Minecraft's record PlayerChatMessage: a chat message a player sent.
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String text) {
    public static PlayerChatMessage system(String text) {
        return new PlayerChatMessage(new UUID(0L, 0L), text);
    }

    public String signedContent() {
        return text;
    }

    public Component decoratedContent() {
        return Component.literal(text);
    }
}
