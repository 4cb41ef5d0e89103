// Stand-in for Minecraft's enum NarratedElementType: the kinds of narrated text of a widget.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
