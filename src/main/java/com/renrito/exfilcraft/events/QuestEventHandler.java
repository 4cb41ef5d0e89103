package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.KillCredit;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.renrito.exfilcraft.raid.AngryGolem;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Translates NeoForge events into {@link QuestSignal}s and raid actions for {@link QuestManager}.
 * Kills are credited to the player resolved by {@link KillCredit}; dimension changes clear visit-scoped raid progress.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class QuestEventHandler {

    private QuestEventHandler() {
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // A null killer means no player earned the kill, so no quest signals are sent. The NPC
        // cleanup below still runs.
        ServerPlayer killer = KillCredit.playerFor(event.getSource());
        if (killer != null) {
            QuestManager.signal(killer, new QuestSignal.Kill(
                    event.getEntity().getType(),
                    QuestActors.stampedId(event.getEntity()), // stamped quest-actor id, if any
                    event.getEntity() instanceof Enemy                  // hostile or not
            ));
            // Iron golem killed while angry — separate raid action signal.
            if (event.getEntity() instanceof IronGolem golem && AngryGolem.isAngry(golem)) {
                // This is sent in addition to the Kill signal above, not instead of it.
                QuestManager.raidAction(killer, "kill_enraged_golem");
            }
        }

        // A stamped quest NPC that dies in a raid level is removed from the raid's quest NPC registry.
        String npcId = QuestActors.stampedId(event.getEntity());
        // The cleanup applies to any death in a raid level, whether or not a player got the
        // credit.
        if (npcId != null && event.getEntity().level() instanceof ServerLevel lvl
                && ModDimensions.isRaidLevel(lvl.dimension())) {
            RaidData.get(lvl).removeQuestNpc(npcId);
        }
    }

    /** Dimension changed: clear the player's visit-scoped raid quest progress. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // This fires on every dimension change, both into and out of a raid level.
            QuestManager.clearVisitRaidProgress(p.getUUID());
        }
    }
}
