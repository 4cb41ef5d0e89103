// Stand-in for Minecraft's interface PackSource: where a pack came from.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public interface PackSource {
    PackSource DEFAULT = () -> false;
    PackSource BUILT_IN = () -> true;
    PackSource FEATURE = () -> false;
    PackSource WORLD = () -> false;
    PackSource SERVER = () -> true;

    boolean shouldAddAutomatically();

    default Component decorate(Component name) {
        return name;
    }
}
