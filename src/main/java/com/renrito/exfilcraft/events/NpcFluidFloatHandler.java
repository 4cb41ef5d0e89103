package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.util.NpcWater;

import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Fluid float for villager NPCs. {@link NpcWater#wantsFloat} decides whether a
 * villager needs it; {@link NpcWater#waterTick} applies it.
 *
 * <p>Runs server-side on the entity's own {@link EntityTickEvent.Post}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class NpcFluidFloatHandler {

    private NpcFluidFloatHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // This runs for every entity on every tick, so non-villagers and client copies leave
        // before wantsFloat is asked.
        if (!(event.getEntity() instanceof Villager v)) return;
        if (v.level().isClientSide()) return;
        if (!NpcWater.wantsFloat(v)) return;
        NpcWater.waterTick(v);
    }
}
