// Stand-in for Minecraft's enum SlabType: top, bottom or double slab.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum SlabType implements StringRepresentable {
    BOTTOM, TOP, DOUBLE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
