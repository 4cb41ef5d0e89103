// Stand-in for Minecraft's class Fluid: a kind of fluid (empty, water, lava), source or flowing.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    private final String name;
    private final boolean source;
    private Fluid family;
    private final FluidState defaultState;

    protected Fluid(String name, boolean source) {
        this.name = name;
        this.source = source;
        this.family = this;
        this.defaultState = new FluidState(this, source ? 8 : 0);
    }

    void setFamily(Fluid family) {
        this.family = family;
    }

    public final FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSource(FluidState state) {
        return source;
    }

    public int getAmount(FluidState state) {
        return state.getAmount();
    }

    public boolean isSame(Fluid other) {
        return other != null && other.family == family;
    }

    public boolean is(TagKey<Fluid> tag) {
        // Fluid tags hold the vanilla families by name: "water" and "lava".
        String path = tag.location().getPath();
        return family.name.equals(path);
    }

    // The bucket the fluid's source is taken up in.
    public Item getBucket() {
        return family.name.equals("water") ? Items.WATER_BUCKET : family.name.equals("lava") ? Items.LAVA_BUCKET : Items.AIR;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "Fluid{" + name + (source ? "" : ", flowing") + "}";
    }
}
