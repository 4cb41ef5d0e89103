package com.renrito.exfilcraft.quest;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.loot.LootTable;

/** A game event that quest objectives test themselves against. */
public sealed interface QuestSignal {
    /** Completed a raid exfil. */
    record Exfil() implements QuestSignal {}
    /** Killed an entity; {@code monster} = an enemy mob. */
    record Kill(EntityType<?> type, String npcId, boolean monster) implements QuestSignal {}
    /** A raid interaction fired, by id. */
    record RaidAction(String id) implements QuestSignal {}
    /** A loot container was opened, by loot table. */
    record OpenContainer(ResourceKey<LootTable> table) implements QuestSignal {}
    /** A location check. */
    record Location() implements QuestSignal {}
}
