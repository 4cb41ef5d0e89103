/*
 * Counts looted containers that came from one loot table, up to count, which defaults to 1 when
 * the field is absent. Only an OpenContainer signal whose table equals lootTable adds one; any
 * other signal returns progress unchanged. The default description gets a readable name from the
 * loot table path through prettyTable. wants applies the same equality test that accrue uses.
 */
package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Open + loot {@code count} containers generated from {@code loot_table}.
 */
public record OpenContainerObjective(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> lootTable, int count, java.util.Optional<String> description) implements QuestObjective {

    public static final MapCodec<OpenContainerObjective> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    net.minecraft.resources.ResourceKey.codec(net.minecraft.core.registries.Registries.LOOT_TABLE).fieldOf("loot_table").forGetter(OpenContainerObjective::lootTable),
                    Codec.INT.optionalFieldOf("count", 1).forGetter(OpenContainerObjective::count),
                    Codec.STRING.optionalFieldOf("description").forGetter(OpenContainerObjective::description)
            ).apply(i, OpenContainerObjective::new));

    @Override public int required() { return count; }

    @Override
    public int accrue(QuestSignal signal, net.minecraft.server.level.ServerPlayer player, int progress) {
        if (signal instanceof QuestSignal.OpenContainer o && o.table().equals(lootTable)) {
            // Capped at count, so further opens after completion leave progress at its target.
            return java.lang.Math.min(progress + 1, count);
        }
        return progress;
    }

    @Override
    public String describe() {
        // Default phrasing names the loot table, not a generic "container".
        // Loot table path comes in snake_case ("waste_crate") so we de-snake it.
        return description.orElseGet(() ->
                "Loot an unopened " + prettyTable() + " container" + (count > 1 ? " (x" + count + ")" : ""));
    }

    @Override
    public String progressUnit() { return count == 1 ? "" : "containers looted"; }

    /** Whether this objective counts containers from the given loot table. */
    public boolean wants(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table) {
        return lootTable.equals(table);
    }

    private String prettyTable() {
        String path = lootTable.identifier().getPath();
        int slash = path.lastIndexOf('/');
        // Only the last path segment is kept, so a path such as chests/waste_crate yields
        // waste_crate.
        String leaf = slash >= 0 ? path.substring(slash + 1) : path;
        // snake_case → "Title Case"
        String t = leaf.replace('_', ' ').trim();
        // A leaf made only of underscores or spaces trims to empty, and the raw leaf is returned
        // instead.
        if (t.isEmpty()) return leaf;
        StringBuilder sb = new StringBuilder(t.length());
        boolean cap = true;
        // A character is upper-cased at the start and after each space, and the rest are kept as
        // given, so waste_crate becomes Waste Crate.
        for (char c : t.toCharArray()) {
            if (c == ' ') { cap = true; sb.append(c); }
            else if (cap) { sb.append(Character.toUpperCase(c)); cap = false; }
            else sb.append(c);
        }
        return sb.toString();
    }

    @Override public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
