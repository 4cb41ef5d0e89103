package com.renrito.exfilcraft.entity.boat;

import java.util.function.Supplier;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Lava Boat. A bare Boat that can also be ridden on lava, floated to the lava
 * surface each tick by {@link LavaWorthy}.
 */
public class LavaBoat extends Boat implements LavaWorthy {
    /**
     * The drop item supplier goes straight to Boat, so breaking this boat yields whatever item it
     * supplies.
     */
    public LavaBoat(EntityType<? extends Boat> type, Level level, Supplier<Item> dropItem) {
        super(type, level, dropItem);
    }

    @Override
    public void tick() {
        // Vanilla movement runs first, so the lava float below corrects the position that tick
        // just produced.
        super.tick();
        LavaWorthy.rideOnLava(this);
    }

    /**
     * Both overloads must agree. One checks the lava tag on a state, the other checks identity
     * with the lava fluid type.
     */
    @Override
    public boolean canBoatInFluid(FluidState fluidState) {
        // super covers water; add lava.
        return super.canBoatInFluid(fluidState) || fluidState.is(FluidTags.LAVA);
    }

    @Override
    public boolean canBoatInFluid(FluidType fluidType) {
        // super covers water; add lava.
        return super.canBoatInFluid(fluidType) || fluidType == NeoForgeMod.LAVA_TYPE.value();
    }
}
