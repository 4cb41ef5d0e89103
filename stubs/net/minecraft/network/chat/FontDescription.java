// Stand-in for Minecraft's interface FontDescription: which font a text style uses.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    record Resource(Identifier id) implements FontDescription {
    }
}
