/*
 * Adds one prismarine shard to the death drops of a mob stamped with the dock drowned id;
 * unstamped drowned and all other mobs are left alone.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestActors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** The Dock Drowned drops a prismarine shard on death. Stamped drowned only; natural
 *  drowned drop nothing for this. */
@EventBusSubscriber(modid = "exfilcraft")
public final class DockDrownedDropHandler {

    /**
     * Must equal the id stamped onto the mob; comparing from the constant side means a null stamp
     * fails the match instead of throwing.
     */
    public static final String DROWNED_ID = "npc:dock_drowned";

    private DockDrownedDropHandler() {}

    @SubscribeEvent
    public static void onDrownedDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (!DROWNED_ID.equals(QuestActors.stampedId(mob))) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        // Spawned half a block above the mob's death position, beside its usual drops.
        event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                new ItemStack(Items.PRISMARINE_SHARD)));
    }
}
