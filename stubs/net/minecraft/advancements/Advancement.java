// Stand-in for Minecraft's record Advancement: parent, display and criteria of an advancement.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display, Map<String, Criterion<?>> criteria) {
    public boolean isRoot() {
        return parent.isEmpty();
    }
}
