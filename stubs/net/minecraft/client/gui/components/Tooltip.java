// Stand-in for Minecraft's class Tooltip: the hover text of a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class Tooltip {
    private final Component message;
    private final @Nullable Component narration;

    private Tooltip(Component message, @Nullable Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message) {
        // No narration is set here, while the game's one-argument create narrates the message
        // itself.
        return new Tooltip(message, null);
    }

    public static Tooltip create(Component message, @Nullable Component narration) {
        return new Tooltip(message, narration);
    }

    public Component message() {
        return message;
    }
}
