package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Join a faction, any faction (faction absent) or one specific faction
 * (faction present). Stays complete once joined. Reading the live
 * membership on Location signals triggers the refresh; we never drop the
 * stage if the player later leaves.
 */
public record JoinFactionObjective(java.util.Optional<String> faction,
                                   java.util.Optional<String> description) implements QuestObjective {

    public static final MapCodec<JoinFactionObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("faction").forGetter(JoinFactionObjective::faction),
            Codec.STRING.optionalFieldOf("description").forGetter(JoinFactionObjective::description)
    ).apply(i, JoinFactionObjective::new));

    @Override public int required() { return 1; }

    @Override
    public int accrue(QuestSignal signal, net.minecraft.server.level.ServerPlayer player, int progress) {
        // Only Location signals trigger a read of the player's current faction.
        if (!(signal instanceof QuestSignal.Location)) return progress;
        // This early return keeps the stage done even if the player has left the faction since.
        if (progress >= 1) return progress;          // already done
        String joined = ModAttachments.get(player).faction;
        // A null or empty faction string means the player is in no faction, so progress is
        // unchanged.
        if (joined == null || joined.isEmpty()) return progress;
        // "any faction" → any join counts. Specific → match by id.
        return (faction.isEmpty() || faction.get().equals(joined)) ? 1 : progress;
    }

    @Override
    public String describe() {
        if (description.isPresent()) return description.get();
        if (faction.isEmpty()) return "Join a faction";
        // An id with no matching Faction falls back to the raw id in the text instead of failing.
        var f = Faction.byId(faction.get());
        return "Join the " + (f != null ? f.displayName() : faction.get()) + " faction";
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }

    @Override
    public java.util.List<Bar> progressBars(net.minecraft.server.level.ServerPlayer player, int progress) {
        // Progress is clamped to 0..1 so the bar stays valid for any stored value.
        return java.util.List.of(new Bar(describe(), java.lang.Math.min(java.lang.Math.max(progress, 0), 1), 1));
    }

    @Override
    public String progressText(net.minecraft.server.level.ServerPlayer player, int progress) {
        return describe() + (progress >= 1 ? "  (done)" : "");
    }
}
