package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.AbandonQuestPayload;
import com.renrito.exfilcraft.network.QuestLogPayload;
import com.renrito.exfilcraft.network.ToggleQuestPinPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The player's quest log as last received from the server. Pins use an
 * optimistic overlay: a toggle shows immediately, and the next
 * {@link #update} drops the overlay entry once the server agrees with it.
 */
public final class ClientQuestLogState {

    /**
     * Static holder only; every member is static.
     */
    private ClientQuestLogState() {}

    /** The server's view of the quest log. */
    private static volatile List<QuestLogPayload.Entry> QUESTS = List.of();

    /** Pins the player has toggled, ahead of the server's reply. */
    private static final Map<String, Boolean> OPTIMISTIC = new ConcurrentHashMap<>();

    public static void update(List<QuestLogPayload.Entry> quests) {
        QUESTS = quests == null ? List.of() : quests;
        // Reconcile: once the server reports the toggled state, the overlay
        // entry is no longer needed.
        for (QuestLogPayload.Entry e : QUESTS) {
            Boolean optimistic = OPTIMISTIC.get(e.questId());
            // The overlay entry is dropped only once the server agrees. While they differ, the
            // optimistic value keeps winning in isPinned. Entries for quests absent from the list
            // are never cleared here.
            if (optimistic != null && optimistic == e.pinned()) OPTIMISTIC.remove(e.questId());
        }
    }

    public static List<QuestLogPayload.Entry> quests() {
        return QUESTS;
    }

    /** Pinned quests first, in list order within each group. */
    public static List<QuestLogPayload.Entry> questsPinnedFirst() {
        List<QuestLogPayload.Entry> out = new ArrayList<>(QUESTS);
        // List.sort is stable, so list order survives within each group. Each comparison calls
        // isPinned, which can scan the whole list.
        out.sort(java.util.Comparator.comparingInt(e -> isPinned(e.questId()) ? 0 : 1));
        return out;
    }

    /** Only the quests the player pinned. */
    public static List<QuestLogPayload.Entry> pinnedQuests() {
        List<QuestLogPayload.Entry> out = new ArrayList<>();
        for (QuestLogPayload.Entry e : QUESTS) if (isPinned(e.questId())) out.add(e);
        return out;
    }

    /** The effective pin state: an optimistic toggle wins over the server's word. */
    public static boolean isPinned(String questId) {
        Boolean optimistic = OPTIMISTIC.get(questId);
        if (optimistic != null) return optimistic;
        // Linear scan; an unknown id counts as unpinned.
        for (QuestLogPayload.Entry e : QUESTS) if (e.questId().equals(questId)) return e.pinned();
        return false;
    }

    /** Asks the server to abandon a quest. */
    public static void abandon(String questId) {
        if (questId == null || questId.isEmpty()) return;
        // The quest is expected to leave the list. An overlay entry for it would then never be
        // reconciled by update, so it is dropped now.
        OPTIMISTIC.remove(questId);
        ClientPacketDistributor.sendToServer(new AbandonQuestPayload(questId));
    }

    /** Flips the pin locally and asks the server to do the same. */
    public static void togglePin(String questId) {
        if (questId == null || questId.isEmpty()) return;
        // Flips the effective state, so two toggles before a reply cancel locally. The server is
        // sent a toggle, not a target value.
        OPTIMISTIC.put(questId, !isPinned(questId));
        ClientPacketDistributor.sendToServer(new ToggleQuestPinPayload(questId));
    }
}
