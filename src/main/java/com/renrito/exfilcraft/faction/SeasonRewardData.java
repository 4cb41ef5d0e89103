package com.renrito.exfilcraft.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Pending per-objective season-reward offers — {objective → choices} per
 * player, so a player can have offers for several objectives at once. Only
 * {@link #take} or {@link #clear} removes an entry.
 */
public final class SeasonRewardData extends SavedData {

    /**
     * Saved-data file name. Changing it drops every stored offer.
     */
    private static final String ID = "exfilcraft_season_rewards";

    /**
     * OPTIONAL_CODEC so empty stacks in a list still encode.
     */
    private static final Codec<SeasonRewardData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.unboundedMap(Codec.STRING,
            Codec.unboundedMap(Codec.STRING, ItemStack.OPTIONAL_CODEC.listOf()))
            .optionalFieldOf("pending", Map.of()).forGetter(d -> d.pending)
    ).apply(i, SeasonRewardData::new));

    private static final SavedDataType<SeasonRewardData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(ID), SeasonRewardData::new, CODEC, DataFixTypes.LEVEL);

    /** {playerUuid → {objectiveId → choices}}. One slot per objective. */
    private final Map<String, Map<String, List<ItemStack>>> pending = new HashMap<>();

    public SeasonRewardData() {}

    /**
     * Copies into mutable containers because offer and take write into them.
     */
    private SeasonRewardData(Map<String, Map<String, List<ItemStack>>> pending) {
        pending.forEach((p, m) -> {
            Map<String, List<ItemStack>> mine = new HashMap<>();
            m.forEach((o, l) -> mine.put(o, new ArrayList<>(l)));
            this.pending.put(p, mine);
        });
    }

    public static SeasonRewardData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Offer a fresh roll for an objective, replacing any pending one. */
    public void offer(UUID player, FactionSeasonObjective objective, List<ItemStack> choices) {
        // An empty list is never stored, so hasChoice stays false and an existing offer survives.
        if (choices.isEmpty()) return;
        // put replaces any earlier roll for the same objective.
        pending.computeIfAbsent(player.toString(), k -> new HashMap<>())
            .put(objective.id(), new ArrayList<>(choices));
        setDirty();
    }

    /** Pending choices for one objective (empty list when none), as defensive copies. */
    public List<ItemStack> choices(UUID player, FactionSeasonObjective objective) {
        Map<String, List<ItemStack>> mine = pending.get(player.toString());
        List<ItemStack> got = mine == null ? null : mine.get(objective.id());
        if (got == null) return List.of();
        List<ItemStack> out = new ArrayList<>(got.size());
        // Copies, so callers can't change the stored stacks.
        for (ItemStack s : got) out.add(s.copy());
        return out;
    }

    public boolean hasChoice(UUID player, FactionSeasonObjective objective) {
        return !choices(player, objective).isEmpty();
    }

    /** Drop every pending offer for a player. */
    public void clear(UUID player) {
        if (pending.remove(player.toString()) != null) setDirty();
    }

    /**
     * Take the pick at {@code index} for one objective and clear that
     * objective's entry. Empty stack if there was nothing to take.
     */
    public ItemStack take(UUID player, FactionSeasonObjective objective, int index) {
        Map<String, List<ItemStack>> mine = pending.get(player.toString());
        List<ItemStack> got = mine == null ? null : mine.get(objective.id());
        // A bad index returns EMPTY and leaves the offer intact.
        if (got == null || index < 0 || index >= got.size()) return ItemStack.EMPTY;
        ItemStack chosen = got.get(index).copy();
        // The whole entry goes, so the choices not picked are discarded.
        mine.remove(objective.id());
        // Drops the player's map once no objectives remain.
        if (mine.isEmpty()) pending.remove(player.toString());
        setDirty();
        return chosen;
    }
}
