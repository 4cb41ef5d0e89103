/*
 * Maps a villager to a cached skin texture path in the exfilcraft namespace. forVillager reduces
 * the villager's type and profession keys to their path names, filters them through the fixed sets
 * below, and hands the pair to sheet. sheet builds the texture identifier once per pair and keeps
 * it in a map shared by every call.
 */
package com.renrito.exfilcraft.client;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;

/**
 * Picks the mod's villager skin sheet from the villager's biome type and profession. Unknown types
 * fall back to plains, unknown professions to the jobless sheet, and traders use the trader sheet.
 */
public final class PlotVillagerSkins {

    private static final Set<String> TYPES = Set.of("desert", "jungle", "plains", "savanna", "snow", "swamp", "taiga");
    private static final Set<String> PROFESSIONS = Set.of(
            "farmer", "shepherd", "fisherman", "librarian", "leatherworker", "mason", "toolsmith",
            "weaponsmith", "fletcher", "butcher", "cartographer", "armorer", "cleric", "lumberjack");
    private static final String FALLBACK_TYPE = "plains";
    private static final String NO_JOB = "none";
    private static final String TRADER = "trader";

    /**
     * Keyed by "type/job". Inputs are filtered first, so it holds at most 7 types × 16 jobs (14
     * professions plus none and trader), which is 112 entries.
     */
    private static final Map<String, Identifier> CACHE = new ConcurrentHashMap<>();

    private PlotVillagerSkins() {}

    public static Identifier forVillager(Villager villager, boolean trader) {
        VillagerData data = villager.getVillagerData();
        // A holder with no registry key is treated as plains.
        String type = name(data.type().unwrapKey().orElse(VillagerType.PLAINS));
        String job = trader ? TRADER : name(data.profession().unwrapKey().orElse(VillagerProfession.NONE));
        // The trader check comes before the set lookup because "trader" is not in PROFESSIONS. For
        // example, a snow trader maps to snow/trader.png rather than snow/none.png.
        return sheet(TYPES.contains(type) ? type : FALLBACK_TYPE,
                trader || PROFESSIONS.contains(job) ? job : NO_JOB);
    }

    private static String name(ResourceKey<?> key) {
        // Only the path is kept, so the namespace is dropped. For example, a key whose path is
        // "desert" gives "desert", which then matches TYPES.
        return key.identifier().getPath();
    }

    private static Identifier sheet(String type, String job) {
        return CACHE.computeIfAbsent(type + "/" + job,
                path -> Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/villager/" + path + ".png"));
    }
}
