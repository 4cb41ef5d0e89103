/*
 * Reads and adds per-player unlock flag strings held in the quest journal, which the player
 * carries as attached data.
 */
package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;

/** The per-player unlock flags, stored in the quest journal. */
public final class QuestUnlocks {
    private QuestUnlocks() {}

    public static boolean has(ServerPlayer player, String flag) {
        return ModAttachments.getQuestJournal(player).flags.contains(flag);
    }

    public static void set(ServerPlayer player, String flag) {
        QuestJournal j = ModAttachments.getQuestJournal(player);
        // A flag that is already present returns before anything is added or written, so granting
        // it twice changes nothing; a new flag is added and the journal is stored back through
        // setData.
        if (j.flags.contains(flag)) return;
        j.flags.add(flag);
        player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
    }
}
