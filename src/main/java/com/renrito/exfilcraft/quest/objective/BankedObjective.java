package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * An objective that can be turned in in batches: held items are consumed and tallied per
 * requirement key, so partial turn-ins keep their credit.
 */
public interface BankedObjective extends QuestObjective {

    /**
     * Banks toward this objective from what the player holds: consumes up to the remaining
     * shortfall from the inventory, adds it to {@code banked} (a per-item-key tally), and
     * returns how many units moved. {@code banked} is mutated in place.
     */
    int bankHeld(ServerPlayer player, Map<String, Integer> banked);

    /** True when {@code banked} alone covers the whole objective. */
    boolean fullyBanked(Map<String, Integer> banked);

    /** True when the player could settle now — banked plus held items. */
    boolean completableNow(ServerPlayer player, Map<String, Integer> banked);

    /** True when the player holds something that can still be banked. */
    boolean canBank(ServerPlayer player, Map<String, Integer> banked);

    /** Progress bars counting banked plus held, capped at what's needed. */
    List<QuestObjective.Bar> progressBarsBanked(ServerPlayer player, Map<String, Integer> banked);

    /** A short "what's left" string computed from the bank alone. */
    String remainingText(Map<String, Integer> banked);
}
