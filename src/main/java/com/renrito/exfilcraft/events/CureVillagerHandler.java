/*
 * When a zombie villager finishes converting into a villager, looks up the player stored as the
 * cure's starter through a mixin accessor and sends QuestManager a raid action for that player.
 * The checks drop other outcomes, non-server levels, unknown starters and offline players, so none
 * of them are credited.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.mixin.ZombieVillagerConversionAccessor;
import com.renrito.exfilcraft.quest.QuestManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;

/** Credits "cure_villager" to the player who started curing a zombie villager. */
@EventBusSubscriber(modid = "exfilcraft")
public final class CureVillagerHandler {
    /**
     * The action id passed to QuestManager.raidAction for a completed cure.
     */
    public static final String ACTION = "cure_villager";

    private CureVillagerHandler() {}

    @SubscribeEvent
    public static void onConverted(LivingConversionEvent.Post event) {
        if (!(event.getEntity() instanceof ZombieVillager zombie)) return;
        if (!(event.getOutcome() instanceof Villager)) return; // only cures into a villager
        if (!(zombie.level() instanceof ServerLevel level)) return;
        UUID starterId =
                ((ZombieVillagerConversionAccessor) zombie).exfilcraft$getConversionStarter();
        if (starterId == null) return;
        // The starter must be online on this server; otherwise the lookup returns null and nothing
        // is credited.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(starterId);
        if (player == null) return;
        QuestManager.raidAction(player, ACTION);
    }
}
