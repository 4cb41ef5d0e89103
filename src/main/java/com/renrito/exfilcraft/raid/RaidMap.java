package com.renrito.exfilcraft.raid;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Definition of a raid map, as listed by {@link RaidMapRegistry}.
 *
 * @param content          built-in content this map draws from ({@code "overworld"},
 *                         {@code "nether"}, {@code "end"}, …).
 * @param durationTicks    window length in ticks.
 * @param mapSize          playable size of this map in blocks.
 * @param source           {@link RaidMapSource} — how the raid dimension's chunk
 *                         generator is built.
 * @param dimensionTypeKey dimension type of this map's raid dimension.
 * @param keyItem          the map-key item that activates this map. {@code null}
 *                         for maps with no key (Overworld).
 * @param sigilCost        Sigils this map costs to open. {@code 0} means free.
 * @param requiresRebirth  true for maps that need a rebirth charge (Phoenix).
 * @param globalEvents     true for maps whose raid window fires global world events.
 * @param rewardMultiplier per-raid reward scale: {@code 1} is the normal yield.
 */
public record RaidMap(
        String id,
        String displayName,
        String content,
        int originX,
        int originZ,
        int durationTicks,
        int mapSize,
        RaidMapSource source,
        ResourceKey<DimensionType> dimensionTypeKey,
        Supplier<Item> keyItem,
        int sigilCost,
        boolean requiresRebirth,
        boolean globalEvents,
        int rewardMultiplier) {

    /**
     * Convenience: content named after the id, free, no rebirth charge, global events on
     * and the normal reward.
     */
    public RaidMap(String id, String displayName,
                   int originX, int originZ, int durationTicks, int mapSize,
                   RaidMapSource source, ResourceKey<DimensionType> dimensionTypeKey,
                   Supplier<Item> keyItem) {
        // Defaults: content equals id, sigilCost 0, requiresRebirth false, globalEvents true,
        // rewardMultiplier 1.
        this(id, displayName, id, originX, originZ, durationTicks, mapSize,
                source, dimensionTypeKey, keyItem, 0, false, true, 1);
    }

    /** True for maps drawing on overworld content. */
    public boolean overworldContent() {
        // Tests content, not id, so the Phoenix map (content "overworld") counts too. Calling
        // equals on the constant gives false rather than an exception for a null content.
        return RaidMapRegistry.OVERWORLD_ID.equals(content);
    }
}
