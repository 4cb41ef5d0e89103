/*
 * A chest boat that can also ride on lava. Each tick it runs the normal chest-boat update and then
 * LavaWorthy.rideOnLava, which adds drag and lifts the hull to the lava surface. Both
 * canBoatInFluid overloads accept lava as well as whatever the parent accepts.
 */
package com.renrito.exfilcraft.entity.boat;

import java.util.function.Supplier;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;

/** Lava Boat with a chest: same lava behavior as {@link LavaBoat}. */
public class LavaChestBoat extends ChestBoat implements LavaWorthy {
    public LavaChestBoat(EntityType<? extends ChestBoat> type, Level level, Supplier<Item> dropItem) {
        super(type, level, dropItem);
    }

    @Override
    public void tick() {
        // The vanilla update runs first, so the lava drag and surface lift are applied to the
        // position and velocity it has just produced.
        super.tick();
        LavaWorthy.rideOnLava(this);
    }

    @Override
    public boolean canBoatInFluid(FluidState fluidState) {
        // super covers water; add lava.
        return super.canBoatInFluid(fluidState) || fluidState.is(FluidTags.LAVA);
    }

    @Override
    public boolean canBoatInFluid(FluidType fluidType) {
        // Lava is matched by identity against the registered lava fluid type, unlike the
        // FluidState overload, which goes by the lava tag.
        return super.canBoatInFluid(fluidType) || fluidType == NeoForgeMod.LAVA_TYPE.value();
    }
}
