package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * JSON-driven Lobby trade set for one profession. Files live at
 * {@code data/exfilcraft/lobby_trades/<job>.json}, so the entry id is
 * {@code exfilcraft:<job>}.
 */
public record LobbyTradeSet(
        String profession,
        String biome,
        int level,
        java.util.List<Trade> trades
) {

    /**
     * Only "item" is required. Count defaults to 1, potion and schematicCategory to "", and
     * schematicTier to 0.
     */
    public record Stack(String item, int count, String potion,
            String schematicCategory, int schematicTier) {
        public static final Codec<Stack> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("item").forGetter(Stack::item),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Stack::count),
                Codec.STRING.optionalFieldOf("potion", "").forGetter(Stack::potion),
                Codec.STRING.optionalFieldOf("schematicCategory", "").forGetter(Stack::schematicCategory),
                Codec.INT.optionalFieldOf("schematicTier", 0).forGetter(Stack::schematicTier)
        ).apply(i, Stack::new));
    }

    /**
     * "buy" and "sell" are required. maxUses defaults to 16, the integer gates to 0 and the text
     * gates to "".
     */
    public record Trade(
            java.util.List<Stack> buy, Stack sell,
            int maxUses, int identifyLevel, String identifyCategory,
            String decipherCategory, int decipherTier, String requiresQuest) {

        public static final Codec<Trade> CODEC = RecordCodecBuilder.create(i -> i.group(
                Stack.CODEC.listOf().fieldOf("buy").forGetter(Trade::buy),
                Stack.CODEC.fieldOf("sell").forGetter(Trade::sell),
                Codec.INT.optionalFieldOf("maxUses", 16).forGetter(Trade::maxUses),
                Codec.INT.optionalFieldOf("identifyLevel", 0).forGetter(Trade::identifyLevel),
                Codec.STRING.optionalFieldOf("identifyCategory", "").forGetter(Trade::identifyCategory),
                Codec.STRING.optionalFieldOf("decipherCategory", "").forGetter(Trade::decipherCategory),
                Codec.INT.optionalFieldOf("decipherTier", 0).forGetter(Trade::decipherTier),
                Codec.STRING.optionalFieldOf("requiresQuest", "").forGetter(Trade::requiresQuest)
        ).apply(i, Trade::new));
    }

    /**
     * Only "trades" is required. A set that omits the rest gets profession "minecraft:none", biome
     * "minecraft:plains" and level 5.
     */
    public static final Codec<LobbyTradeSet> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("profession", "minecraft:none")
                    .forGetter(LobbyTradeSet::profession),
            Codec.STRING.optionalFieldOf("biome", "minecraft:plains")
                    .forGetter(LobbyTradeSet::biome),
            Codec.INT.optionalFieldOf("level", 5)
                    .forGetter(LobbyTradeSet::level),
            Trade.CODEC.listOf().fieldOf("trades")
                    .forGetter(LobbyTradeSet::trades)
    ).apply(i, LobbyTradeSet::new));

    /** Loader for the {@code lobby_trades/} datapack folder. */
    public static final JsonOverlayLoader<LobbyTradeSet> LOADER =
            new JsonOverlayLoader<>("lobby_trades", CODEC);

    /**
     * Look up the trade set keyed {@code exfilcraft:<job>}.
     * Returns null if no JSON file is keyed for that job.
     */
    public static LobbyTradeSet get(String job) {
        // The key is always in the exfilcraft namespace, so only files under
        // data/exfilcraft/lobby_trades/ can match.
        return LOADER.values().get(
                com.renrito.exfilcraft.data.json.ModDataReload.listenerId(job));
    }

    /**
     * Find a trade set by its {@code profession} id. A set whose id equals
     * {@code exfilcraft:<path of the profession id>} wins; otherwise the first
     * set found with that profession is returned, or null if there is none.
     */
    public static LobbyTradeSet byProfession(String professionId) {
        // A null or empty id can match no set, so return before scanning.
        if (professionId == null || professionId.isEmpty()) return null;
        LobbyTradeSet match = null;
        // The values are in a HashMap, so the fallback "first match" follows hash order, not file
        // name.
        for (var e : LOADER.values().entrySet()) {
            // Profession ids must match exactly, namespace included.
            if (!professionId.equals(e.getValue().profession())) continue;
            // Prefer the set whose id mirrors the profession's path,
            // e.g. professionId "<ns>:scribe" → id "exfilcraft:scribe".
            if (e.getKey().equals(com.renrito.exfilcraft.data.json.ModDataReload
                    .listenerId(professionId.substring(professionId.indexOf(':') + 1)))) return e.getValue();
            // Keep only the first plain match as a fallback, and keep scanning in case a later
            // entry has the preferred id.
            if (match == null) match = e.getValue();
        }
        return match;
    }
}
