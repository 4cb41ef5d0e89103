// Stand-in for Minecraft's interface CommandSource: where a command's feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /**
     * Accepts success and failure here; Minecraft's NULL accepts neither.
     */
    CommandSource NULL = message -> {
    };

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }

    default boolean shouldInformAdmins() {
        return false;
    }

    default boolean alwaysAccepts() {
        return false;
    }
}
