// Stand-in for Minecraft's enum BedPart: the head or foot half of a bed.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    FOOT, HEAD;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
