/*
 * Surveys chunks around a server player in an overworld raid level and fires the patrol and golem
 * chunk triggers. Each chunk change, and each arrival in such a level, writes the 3x3 block of
 * chunks centred on the player onto the first raid map found. The safe pocket is searched before
 * the inventory, and that stack is edited in place. Chunks the atlas locks for the player are
 * skipped, duplicates are not added, and a survey owned by another player is left alone.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.data.RaidSurvey;
import com.renrito.exfilcraft.raid.AngryGolem;
import com.renrito.exfilcraft.raid.OverworldPatrols;
import com.renrito.exfilcraft.raid.PhoenixRules;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Records exploration on the survey the player carries.
 * Walking into a chunk in an overworld raid draws it and its neighbours onto
 * the raid map's pending survey ({@link ModDataComponents#PENDING_SURVEY}),
 * skipping chunks the exploration atlas has locked for the player. Entering
 * a chunk armed for a patrol or the Enraged Golem triggers it.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidExplorationHandler {

    @SubscribeEvent
    public static void onEnteringSection(EntityEvent.EnteringSection event) {
        // Moving between sections of the same chunk column does nothing here.
        if (!event.didChunkChange()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!inOverworldRaid(player)) return;
        ServerLevel raid = player.level();
        RaidData data = RaidData.get(raid);
        // The patrol and golem triggers run before the survey, so they fire even when the player
        // carries no raid map.
        OverworldPatrols.onEnterChunk(raid, player, data);
        AngryGolem.onEnterChunk(raid, player, data);
        survey(player, event.getNewPos().x(), event.getNewPos().z());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!inOverworldRaid(player)) return; // leaving a raid keeps the survey
        survey(player, player.chunkPosition().x(), player.chunkPosition().z());
    }

    private static boolean inOverworldRaid(ServerPlayer player) {
        return player.level() instanceof ServerLevel level && RaidManager.isOverworldContentLevel(level);
    }

    /**
     * The pocket flag tells the survey to set the pocket attachment again after its stack is
     * changed.
     */
    private record Found(ItemStack stack, boolean fromPocket) {}

    private static void survey(ServerPlayer player, int ccx, int ccz) {
        UUID uuid = player.getUUID();
        ExplorationAtlasData atlas = ExplorationAtlasData.get(player.level().getServer());
        Found found = findRaidMap(player);
        if (found == null) return;
        ItemStack map = found.stack();
        RaidSurvey pending = map.getOrDefault(ModDataComponents.PENDING_SURVEY.get(), RaidSurvey.EMPTY);
        // A survey with no owner is claimed by this player when it is next written.
        if (pending.owner().isPresent() && !pending.owner().get().equals(uuid)) return; // another player's survey

        boolean phoenixSide = PhoenixRules.isPhoenix(player.level());
        List<Long> chunks = pending.chunks();
        // Both lists stay null until a new chunk turns up, so a map with nothing new is never
        // rewritten.
        List<Long> next = null;
        List<Long> nextPhoenix = null;
        for (int z = -1; z <= 1; z++) {
            for (int x = -1; x <= 1; x++) {
                long packed = ChunkPos.pack(ccx + x, ccz + z);
                if (atlas.isLocked(uuid, packed)) continue; // locked in the atlas
                // Once a copy exists, it is checked instead of the original list.
                if ((next == null ? chunks : next).contains(packed)) continue;
                if (next == null) next = new ArrayList<>(chunks);
                next.add(packed);
                if (phoenixSide) {
                    // On a phoenix level each new chunk also goes into a lazily copied phoenix
                    // list.
                    if (nextPhoenix == null) nextPhoenix = new ArrayList<>(pending.phoenix());
                    nextPhoenix.add(packed);
                }
            }
        }
        if (next == null) return; // nothing new — leave the map alone
        // The box size is in blocks and divides into chunks with integer division: 256 gives 16
        // and 250 gives 15.
        int side = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16;
        // With a side of 16 and an atlas count of 40, 256 - 40 gives 216 remaining, and the result
        // is clamped to 0 if the count is larger.
        int remaining = Math.max(0, side * side - atlas.count(uuid));
        map.set(ModDataComponents.PENDING_SURVEY.get(),
                new RaidSurvey(Optional.of(uuid), next, remaining,
                        nextPhoenix == null ? pending.phoenix() : nextPhoenix));
        // The stack inside the pocket was changed in place, so the pocket is set on the player
        // again.
        if (found.fromPocket())
            player.setData(ModAttachments.SAFE_POCKET.get(), ModAttachments.getPocket(player));
    }

    /**
     * Returns the first raid map, checking the pocket and then inventory slots in index order, or
     * null if there is none.
     */
    private static Found findRaidMap(ServerPlayer player) {
        for (ItemStack s : ModAttachments.getPocket(player).items)
            if (s.is(ModItems.RAID_MAP.get())) return new Found(s, true);
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ModItems.RAID_MAP.get())) return new Found(s, false);
        }
        return null;
    }
}
