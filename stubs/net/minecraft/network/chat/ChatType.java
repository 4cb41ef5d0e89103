// Stand-in for Minecraft's record ChatType: how a chat message is decorated.
package net.minecraft.network.chat;

import java.util.Optional;
import net.minecraft.core.Holder;

public record ChatType(String chatFormat, String narrationFormat) {
    public record Bound(Holder<ChatType> chatType, Component name, Optional<Component> targetName) {
        public Component decorate(Component content) {
            return Component.empty().append(name).append(": ").append(content);
        }
    }
}
