package com.renrito.exfilcraft.quest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.data.RescueStatusData;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.dimension.LobbyManager;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.NpcDialogActionPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

/** A player's business with a quest giver of the Outpost: walk over, then the dialog's accept or turn-in row. */
public final class Givers {
    private Givers() {
    }

    /** Whether the player's journal holds the quest as done. */
    public static boolean done(ServerPlayer p, String quest) {
        return ModAttachments.getQuestJournal(p).completed.contains(quest);
    }

    /** Sends the player to the Outpost (extracting first from a raid) and stands them beside the villager the actor id names. */
    public static Villager goTo(ServerPlayer p, String actorId) {
        if (ModDimensions.isRaidLevel(p.level().dimension())) ExtractionManager.extractNow(p);
        Net.send(p, new DeployRequestPayload("lobby", true));
        ServerLevel lobby = (ServerLevel) p.level();
        Villager giver = atOutpost(lobby, actorId);
        p.teleportTo(lobby, giver.getX() + 1, giver.getY(), giver.getZ(), Set.of(), 0, 0, true);
        return giver;
    }

    /**
     * A merchant that a raid's missing-merchant event (or a restart's boot roll) captured from the Outpost is put back
     * at its stall and the event cleared, so a test does not depend on that roll, nor lose the merchant for later tests
     * when it clears the event itself.
     */
    public static void putBackCaptured(ServerLevel lobby) {
        RescueStatusData rs = RescueStatusData.get(lobby.getServer());
        if (rs.merchantCaptured()) {
            LobbyVillagers.spawn(lobby, new BlockPos(rs.merchantX(), rs.merchantY(), rs.merchantZ()), rs.merchantJob(),
                    rs.merchantYaw());
            rs.clearMerchantEvent();
        }
    }

    /** The Outpost's villager the actor id names, a captured merchant back at its stall first. */
    public static Villager atOutpost(ServerLevel lobby, String actorId) {
        putBackCaptured(lobby);
        return lobby.getEntitiesOfClass(Villager.class, new AABB(LobbyManager.spawnPos()).inflate(64),
                v -> actorId.equals(QuestActors.idOf(v))).getFirst();
    }

    /** The dialog's accept row for the quest, as the client sends it. */
    public static Villager take(ServerPlayer p, String actorId, String questId) {
        Villager giver = goTo(p, actorId);
        Net.send(p, new NpcDialogActionPayload(actorId, giver.getId(), 0, questId));
        assertTrue(QuestManager.hasActive(p, questId), actorId + " gives " + questId);
        return giver;
    }

    /** The dialog's turn-in row for the quest. */
    public static void turnIn(ServerPlayer p, String actorId, String questId) {
        Villager giver = goTo(p, actorId);
        Net.send(p, new NpcDialogActionPayload(actorId, giver.getId(), 1, questId));
    }
}
