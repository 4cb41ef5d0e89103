package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.AssassinationContract;
import com.renrito.exfilcraft.quest.QuestActors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** A slain enforcer NPC drops an assassination contract naming the player credited with the kill,
    or "the extractor" when no player is credited. */
@EventBusSubscriber(modid = "exfilcraft")
public final class EnforcerDropHandler {
    public static final String ENFORCER_ID = "npc:enforcer";

    private EnforcerDropHandler() {
    }

    @SubscribeEvent
    public static void onEnforcerDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        // Enforcers are recognised by their stamped quest id, not by entity type.
        if (!ENFORCER_ID.equals(QuestActors.stampedId(mob))) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        // The killer becomes the contract's target.
        LivingEntity killer = mob.getKillCredit();
        // The name is stored as plain text when the drop is made.
        String target = killer instanceof Player p ? p.getName().getString() : "the extractor";
        // Spawned half a block above the enforcer's feet, alongside its other drops.
        event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                AssassinationContract.create(target)));
    }
}
