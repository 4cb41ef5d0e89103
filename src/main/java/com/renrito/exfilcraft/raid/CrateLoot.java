package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.data.json.AirDropTier;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Fills a placed crate block entity from a loot table. Tier indices are
 * clamped to the available range instead of indexing off the end.
 */
public final class CrateLoot {
    private CrateLoot() {}

    /**
     * Air-drop crate: fills from the {@link AirDropTier} loot table at the given
     * index, with the tiers ordered by their tier number.
     */
    public static AirDropCrateBlockEntity fill(ServerLevel raid, BlockPos pos, int tierIndex) {
        // Order the tables by the tier field so the index follows the tier number.
        List<String> tables = AirDropTier.LOADER.values().values().stream()
                .sorted(Comparator.comparingInt(AirDropTier::tier))
                .map(AirDropTier::lootTable)
                .toList();
        // With no air-drop tiers loaded there is no table, so null is returned and the block is
        // left untouched.
        if (tables.isEmpty()) return null;
        // The index is clamped. With three tiers, index -3 uses the lowest tier and index 7 uses
        // the third.
        String id = tables.get(Math.min(Math.max(0, tierIndex), tables.size() - 1));
        Identifier location = Identifier.parse(id);
        return fillFrom(raid, pos, ResourceKey.create(Registries.LOOT_TABLE, location));
    }

    /**
     * Scatter crate: fills from one of the three {@code tier_crate} tables,
     * independent of the air-drop tiers. The index is clamped to those three.
     */
    public static AirDropCrateBlockEntity fillScatter(ServerLevel raid, BlockPos pos, int tierIndex) {
        // The result is always 1 to 3. For example, -1 and 0 give tier_crate_1, and 5 gives
        // tier_crate_3.
        int tier = Math.min(Math.max(0, tierIndex), 2) + 1;
        Identifier location =
                Identifier.parse("exfilcraft:chests/tier_crate_" + tier);
        return fillFrom(raid, pos,
                ResourceKey.create(Registries.LOOT_TABLE, location));
    }

    /** Fill the crate at {@code pos} with the given loot table key and mark it
     *  filled. Returns {@code null} if no crate block entity is there. */
    public static AirDropCrateBlockEntity fillFrom(
            ServerLevel raid, BlockPos pos, ResourceKey<LootTable> key) {
        // Make sure the chunk is loaded so the block entity can be found.
        raid.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        // Anything other than a crate block entity here, including none at all, is logged and
        // yields null.
        BlockEntity be = raid.getBlockEntity(pos);
        if (!(be instanceof AirDropCrateBlockEntity crate)) {
            ExfilCraft.LOGGER.warn("Crate fill: no crate block entity at {}", pos);
            return null;
        }
        // The block centre is the only parameter supplied; the CHEST parameter set requires
        // ORIGIN.
        LootParams params = new LootParams.Builder(raid)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        // Looked up through the reloadable registries so data-pack reloads apply.
        LootTable table = raid.getServer().reloadableRegistries().getLootTable(key);
        // A fresh seed from the level random gives each crate its own roll.
        table.fill(crate, params, raid.getRandom().nextLong());
        crate.markFilled();
        // setChanged flags the block entity for saving, so the loot and the filled mark persist.
        crate.setChanged();
        return crate;
    }

}
