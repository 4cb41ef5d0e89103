// Stand-in for Minecraft's class EnvironmentAttributes: the vanilla environment attributes the mod reads.
package net.minecraft.world.attribute;

import net.minecraft.world.level.MoonPhase;

public final class EnvironmentAttributes {
    private EnvironmentAttributes() {
    }

    public static final EnvironmentAttribute<MoonPhase> MOON_PHASE = new EnvironmentAttribute<>("moon_phase", MoonPhase.FULL_MOON);
}
