// Stand-in for Minecraft's class ChatComponent: the chat box: messages shown and recently sent lines.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();
    private final List<String> recentChat = new ArrayList<>();

    public void addMessage(Component message) {
        // Messages are appended oldest first with no limit, while the game's chat adds the newest
        // first and keeps 100.
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }

    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.get(recentChat.size() - 1).equals(message)) recentChat.add(message);
    }

    public List<String> getRecentChat() {
        return recentChat;
    }
}
