// Stand-in for Minecraft's record WidgetSprites: a widget's sprite for each of its states.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused,
                            Identifier disabledFocused) {
    public WidgetSprites(Identifier sprite) {
        this(sprite, sprite, sprite, sprite);
    }

    public WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused) {
        this(enabled, disabled, enabledFocused, disabled);
    }

    public Identifier get(boolean enabled, boolean focused) {
        if (enabled) return focused ? enabledFocused : this.enabled;
        return focused ? disabledFocused : disabled;
    }
}
