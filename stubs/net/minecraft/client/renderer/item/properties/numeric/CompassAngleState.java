// Stand-in for Minecraft's class CompassAngleState: where a compass item points.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class CompassAngleState {
    private final boolean wobble;
    private final CompassTarget compassTarget;

    public CompassAngleState(boolean wobble, CompassTarget compassTarget) {
        this.wobble = wobble;
        this.compassTarget = compassTarget;
    }

    public CompassTarget target() {
        return compassTarget;
    }

    /**
     * Always 0 here; Minecraft computes the needle angle toward the target, with wobble.
     */
    public float calculate(ItemStack stack, @Nullable ClientLevel level, int seed, @Nullable ItemOwner owner) {
        return 0.0F;
    }

    public enum CompassTarget {
        NONE,
        LODESTONE,
        SPAWN,
        RECOVERY
    }
}
