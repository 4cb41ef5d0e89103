// Stand-in for Minecraft's class Pack: a known data/resource pack.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final Position defaultPosition;

    public Pack(String id, Component title, boolean required, Position defaultPosition) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.defaultPosition = defaultPosition;
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public Position getDefaultPosition() {
        return defaultPosition;
    }

    public enum Position {
        TOP,
        BOTTOM
    }
}
