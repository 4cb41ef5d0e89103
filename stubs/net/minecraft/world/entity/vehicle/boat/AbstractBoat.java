// Stand-in for Minecraft's class AbstractBoat: the shared base of boats (no movement runs).
package net.minecraft.world.entity.vehicle.boat;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Both canBoatInFluid forms always return false here, where NeoForge asks the fluid type, which
 * lets water carry boats.
 */
public abstract class AbstractBoat extends VehicleEntity {
    private final Supplier<Item> dropItem;

    protected AbstractBoat(EntityType<? extends AbstractBoat> type, Level level, Supplier<Item> dropItem) {
        super(type, level);
        this.dropItem = dropItem;
    }

    public Item getDropItem() {
        return dropItem == null ? null : dropItem.get();
    }

    public boolean canBoatInFluid(FluidState fluidState) {
        return false;
    }

    public boolean canBoatInFluid(FluidType fluidType) {
        return false;
    }
}
