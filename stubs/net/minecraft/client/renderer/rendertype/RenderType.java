// Stand-in for Minecraft's class RenderType: a named way of drawing (texture, blending, outline), compared by value.
package net.minecraft.client.renderer.rendertype;

import java.util.Objects;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/**
 * Holds only a name, texture and blending here; Minecraft's render types also carry a pipeline and
 * other draw settings.
 */
public class RenderType {
    private final String name;
    private final @Nullable Identifier texture;
    private final boolean blending;

    public RenderType(String name, @Nullable Identifier texture, boolean blending) {
        this.name = name;
        this.texture = texture;
        this.blending = blending;
    }

    public String name() {
        return name;
    }

    public @Nullable Identifier texture() {
        return texture;
    }

    public boolean hasBlending() {
        return blending;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture)
                && blending == other.blending;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture, blending);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]";
    }
}
