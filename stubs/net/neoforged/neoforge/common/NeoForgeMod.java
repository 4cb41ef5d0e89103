// Stand-in for NeoForge's class NeoForgeMod: NeoForge's extra attributes and fluid types.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeMod {
    private NeoForgeMod() {
    }

    /**
     * Holder.direct wraps an unregistered value here, unlike NeoForge, whose holders refer to
     * registry entries.
     */
    public static final Holder<Attribute> SWIM_SPEED =
            Holder.direct(new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D));
    public static final Holder<Attribute> CREATIVE_FLIGHT =
            Holder.direct(new RangedAttribute("neoforge.creative_flight", 0.0D, 0.0D, 1.0D));
    public static final Holder<FluidType> WATER_TYPE = Holder.direct(new FluidType("water"));
    public static final Holder<FluidType> LAVA_TYPE = Holder.direct(new FluidType("lava"));
    public static final Holder<FluidType> EMPTY_TYPE = Holder.direct(new FluidType("empty"));
}
