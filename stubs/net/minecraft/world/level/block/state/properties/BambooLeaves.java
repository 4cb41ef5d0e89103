// Stand-in for Minecraft's enum BambooLeaves: how leafy a bamboo stalk is.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum BambooLeaves implements StringRepresentable {
    NONE, SMALL, LARGE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
