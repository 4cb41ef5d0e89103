// Stand-in for Minecraft's class ObjectContents: an inline object (sprite) in text; no plain text.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.objects.AtlasSprite;

public record ObjectContents(AtlasSprite contents, Optional<String> fallback) implements ComponentContents {
    @Override
    public String text() {
        return fallback.orElse("");
    }
}
