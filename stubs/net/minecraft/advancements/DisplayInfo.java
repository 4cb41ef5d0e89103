// Stand-in for Minecraft's class DisplayInfo: how an advancement is shown.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's DisplayInfo also holds an icon, frame type, background and position, which this stub
 * lacks.
 */
public class DisplayInfo {
    private final Component title;
    private final Component description;
    private final boolean showToast;
    private final boolean announceChat;
    private final boolean hidden;

    public DisplayInfo(Component title, Component description, boolean showToast, boolean announceChat, boolean hidden) {
        this.title = title;
        this.description = description;
        this.showToast = showToast;
        this.announceChat = announceChat;
        this.hidden = hidden;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }

    public boolean shouldShowToast() {
        return showToast;
    }

    public boolean shouldAnnounceChat() {
        return announceChat;
    }

    public boolean isHidden() {
        return hidden;
    }
}
