// Stand-in for Minecraft's class ChatScreen: the chat input screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    public String normalizeChatMessage(String message) {
        return message.trim();
    }

    /**
     * Does nothing here, while the game's screen sends the message.
     */
    public void handleChatInput(String message, boolean addToRecentChat) {
    }
}
