// Stand-in for Minecraft's record PlayerChatMessage: a chat message a player sent, with the content shown in its
// place when the server replaced it.
package net.minecraft.network.chat;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public record PlayerChatMessage(UUID sender, String text, @Nullable Component unsignedContent) {
    public PlayerChatMessage(UUID sender, String text) {
        this(sender, text, null);
    }

    public static PlayerChatMessage system(String text) {
        return new PlayerChatMessage(new UUID(0L, 0L), text);
    }

    public PlayerChatMessage withUnsignedContent(Component content) {
        return new PlayerChatMessage(sender, text, content);
    }

    public String signedContent() {
        return text;
    }

    public Component decoratedContent() {
        return unsignedContent != null ? unsignedContent : Component.literal(text);
    }
}
