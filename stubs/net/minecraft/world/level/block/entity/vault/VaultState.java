// Stand-in for Minecraft's enum VaultState: a vault's activity state.
package net.minecraft.world.level.block.entity.vault;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum VaultState implements StringRepresentable {
    INACTIVE,
    ACTIVE,
    UNLOCKING,
    EJECTING;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
