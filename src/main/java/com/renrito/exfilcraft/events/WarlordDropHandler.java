/*
 * Adds a Works book to the drops of any mob whose stamped quest actor id equals WARLORD_ID, on top
 * of its normal drops.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.WorksBook;
import com.renrito.exfilcraft.quest.QuestActors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * The Pillager Warlord always drops a Works book on death — guaranteed, not
 * rolled.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class WarlordDropHandler {

    /** Quest actor id stamped on the Pillager Warlord. */
    public static final String WARLORD_ID = "npc:pillager_warlord";

    private WarlordDropHandler() {}

    @SubscribeEvent
    public static void onWarlordDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        // Calling equals on the constant lets a mob with no stamp fail the check instead of
        // throwing.
        if (!WARLORD_ID.equals(QuestActors.stampedId(mob))) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        // The book comes from WorksBook.create on each death and spawns half a block above the
        // mob's position.
        event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
                level, mob.getX(), mob.getY() + 0.5, mob.getZ(), WorksBook.create()));
    }
}
