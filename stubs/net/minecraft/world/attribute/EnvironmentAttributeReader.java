// Stand-in for Minecraft's interface EnvironmentAttributeReader: reads environment attributes at a position.
package net.minecraft.world.attribute;

import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface EnvironmentAttributeReader {
    /** The stand-in's reader: every attribute at its default. */
    EnvironmentAttributeReader DEFAULT = new EnvironmentAttributeReader() {
    };

    default <T> T getValue(EnvironmentAttribute<T> attribute, Vec3 pos, @Nullable Object interpolator) {
        return attribute.defaultValue();
    }

    default <T> T getDimensionValue(EnvironmentAttribute<T> attribute) {
        return attribute.defaultValue();
    }
}
