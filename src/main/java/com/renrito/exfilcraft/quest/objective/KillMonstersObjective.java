/*
 * Counts monster kills toward a fixed target, optionally only while a given item sits in the head
 * slot. Each Kill signal flagged as a monster adds one. Progress is capped at count, so extra
 * kills never push it past required.
 */
package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Kill {@code count} monsters, optionally only while wearing a specific
 * head item.
 */
public record KillMonstersObjective(int count, java.util.Optional<String> description,
                                    java.util.Optional<net.minecraft.world.item.Item> wearing) implements QuestObjective {

    public static final MapCodec<KillMonstersObjective> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.fieldOf("count").forGetter(KillMonstersObjective::count),
                    Codec.STRING.optionalFieldOf("description").forGetter(KillMonstersObjective::description),
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("wearing").forGetter(KillMonstersObjective::wearing)
            ).apply(i, KillMonstersObjective::new));

    @Override public int required() { return count; }

    @Override
    public int accrue(QuestSignal signal, net.minecraft.server.level.ServerPlayer player, int progress) {
        if (!(signal instanceof QuestSignal.Kill k) || !k.monster()) return progress;
        // The head slot is read when the signal is handled, so a kill made without the item adds
        // nothing and is not credited later.
        if (wearing.isPresent() && !player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(wearing.get())) return progress;
        // With count 10, a progress of 9 becomes 10 and stays 10 on any further kill.
        return java.lang.Math.min(progress + 1, count);
    }

    @Override public String describe() { return description.orElse("Defeat " + count + " monsters"); }

    @Override
    public String progressUnit() { return "monsters defeated"; }

    @Override public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
