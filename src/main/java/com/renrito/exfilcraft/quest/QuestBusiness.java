package com.renrito.exfilcraft.quest;

import java.util.List;

/**
 * The quest side of an NPC's dialog menu.
 *
 * <ul>
 *   <li>{@link #offers} — quests the player can take.</li>
 *   <li>{@link #turnins} — quests the player has already taken. Each
 *       {@link Row} says whether it is ready and
 *       {@linkplain Row#canHandIn() can be handed in}.</li>
 *   <li>{@link #infos} — informational rows, e.g. a requirement the player
 *       doesn't meet yet (see {@link QuestDef#gateHint()}).</li>
 * </ul>
 */
public record QuestBusiness(List<Row> offers, List<Row> turnins, List<Row> infos) {
    /**
     * One row. {@code questId} is the bare quest id, {@code label} the text to
     * show. {@code ready} and {@code canHandIn} flag whether the row can be
     * completed / handed in.
     */
    public record Row(String questId, String label, boolean ready, boolean canHandIn) {
        /** An inert row: neither ready nor hand-in-able. */
        public Row(String questId, String label) {
            // Used for info rows, which can never be completed or handed in.
            this(questId, label, false, false);
        }
    }

    /** True when the NPC has nothing to show. */
    public boolean isEmpty() {
        // The record does not guard its lists, so a null list makes this throw.
        return offers.isEmpty() && turnins.isEmpty() && infos.isEmpty();
    }
}
