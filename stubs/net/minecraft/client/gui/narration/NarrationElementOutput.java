// Stand-in for Minecraft's interface NarrationElementOutput: receives the narration of a widget.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);

    default void add(NarratedElementType type, String text) {
        add(type, Component.literal(text));
    }
}
