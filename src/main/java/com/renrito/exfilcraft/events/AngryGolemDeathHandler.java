/*
 * Adds extra item drops when an angry iron golem dies on the server. The drop handler filters the
 * event and draws every count from the golem's own random source. The helper wraps each stack in
 * an item entity at the golem's position and appends it to the event's drop list.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.AngryGolem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Extra drops for an angry golem on death:
 *  - 2-4 iron blocks
 *  - 3-8 emeralds
 *  - 20% chance of 1-3 diamonds
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class AngryGolemDeathHandler {

    private AngryGolemDeathHandler() {}

    @SubscribeEvent
    public static void onGolemDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof IronGolem golem)) return;
        if (!AngryGolem.isAngry(golem)) return;
        if (!(golem.level() instanceof ServerLevel level)) return;

        RandomSource rng = golem.getRandom();
        double x = golem.getX();
        double y = golem.getY();
        double z = golem.getZ();

        // nextInt(3) returns 0 to 2, so the iron blocks come to 2 to 4. The emerald line works the
        // same way: nextInt(6) gives 0 to 5, added to 3.
        add(event, level, x, y, z, new ItemStack(Items.IRON_BLOCK, 2 + rng.nextInt(3)));
        add(event, level, x, y, z, new ItemStack(Items.EMERALD, 3 + rng.nextInt(6)));
        // nextFloat returns a value in [0, 1), so this passes about one time in five. The diamond
        // count is a separate 1-to-3 roll.
        if (rng.nextFloat() < 0.20F) {
            add(event, level, x, y, z, new ItemStack(Items.DIAMOND, 1 + rng.nextInt(3)));
        }
    }

    private static void add(LivingDropsEvent event, ServerLevel level,
                                 double x, double y, double z, ItemStack stack) {
        event.getDrops().add(new ItemEntity(level, x, y, z, stack));
    }
}
