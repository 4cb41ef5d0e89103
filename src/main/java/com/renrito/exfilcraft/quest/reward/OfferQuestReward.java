package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;

/**
 * Reward: hand the player an entire follow-up quest instead of an item.
 * The {@code quest} value is passed to QuestDefinitions.pick, which may
 * choose a quest the player hasn't completed and doesn't already have
 * active; if nothing is picked, the value itself is accepted as a quest id.
 */
public record OfferQuestReward(String questId) implements QuestReward {

    public static final MapCodec<OfferQuestReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("quest").forGetter(OfferQuestReward::questId)
            ).apply(i, OfferQuestReward::new));

    @Override
    public void apply(ServerPlayer player) {
        QuestJournal j = ModAttachments.getQuestJournal(player);
        // Only quests that are neither completed nor currently active count as candidates for the
        // pick.
        String pick = QuestDefinitions.pick(questId, player.level().getRandom(),
                id -> !j.completed.contains(id) && !QuestManager.hasActive(player, id));
        // If nothing was picked, the raw value is accepted even when it names a completed or
        // active quest; QuestManager.accept decides what happens then.
        QuestManager.accept(player, pick != null ? pick : questId);
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
