package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.AABB;

/**
 * The Cartographer works the atlases. When the overworld or Phoenix raid window changes, he walks
 * to his cartography table on his plot and redraws the raid bounds on every atlas near it that
 * needs a new mark.
 */
public final class CartographerWork {
    /** Radius around the table in which the Cartographer looks for atlases. */
    public static final int RANGE = 16;

    private CartographerWork() {}

    /** @return true while the Cartographer is busy with the maps */
    public static boolean tick(ServerLevel level, PlotVillagerEntity pv) {
        if (!pv.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) return false;
        MinecraftServer server = level.getServer();
        if (server == null) return false;
        int overworld = RaidManager.windowSerial(server, "overworld");
        int phoenix = RaidManager.windowSerial(server, "phoenix");
        // Both windows already drawn is the settled state — nothing to chase.
        if (pv.atlasDrawnFor(overworld, phoenix)) return false;
        // Returns without closing the pass, so the redraw is retried after he floats out.
        if (NpcWater.stranded(pv)) {
            pv.note("cartographer: in a fluid, floating out first");
            return false;
        }
        int[] bounds = TraderController.plotBounds(pv);
        if (bounds == null || !WorkSite.inside(bounds, pv.getBlockX(), pv.getBlockZ())) return false;
        WorkSite.Station station = WorkSite.station(level, pv, bounds, WorkSite.Kind.CARTOGRAPHY);
        if (station == null) return false;
        BlockPos table = station.marker();

        // Atlases around the table that still need the current bounds drawn.
        List<AtlasDisplayEntity> stale = level.getEntitiesOfClass(AtlasDisplayEntity.class,
                new AABB(table).inflate(RANGE), atlas -> atlas.needsMark(server));
        if (stale.isEmpty()) {
            // Nothing here to redraw — close the pass.
            pv.setAtlasDrawnFor(overworld, phoenix);
            return false;
        }
        if (!WorkSite.within(pv, table)) {
            pv.note("cartographer: walking to its table to redraw the bounds");
            // Nothing is marked on this tick; the atlases are drawn on a later tick, once he is
            // within reach of the table.
            return WorkSite.walkBeside(level, pv, table);
        }
        // Worked out once per pass, so every atlas in this batch gets the same Phoenix decision.
        boolean phoenixAllowed = phoenixAllowedOn(level, bounds);
        for (AtlasDisplayEntity atlas : stale) atlas.mark(server, phoenixAllowed);
        pv.setAtlasDrawnFor(overworld, phoenix);
        // Paid once per window pair.
        if (!pv.atlasPaidFor(overworld, phoenix)) {
            pv.setAtlasPaidFor(overworld, phoenix);
            ResidentLevels.awardWork(pv, ResidentLevels.Work.CHART);
        }
        pv.note("cartographer: drew the raid bounds on " + stale.size() + " map(s)");
        level.playSound(null, table, SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.NEUTRAL, 1f, 1f);
        return true;
    }

    /** A player who has rebirthed standing on the plot is what unlocks the Phoenix window. */
    private static boolean phoenixAllowedOn(ServerLevel level, int[] bounds) {
        for (ServerPlayer player : level.players()) {
            // Only X and Z are checked, so a player at any height over the plot counts.
            if (WorkSite.inside(bounds, player.getBlockX(), player.getBlockZ())
                    && ModAttachments.get(player).hasRebirthed()) {
                return true;
            }
        }
        return false;
    }
}
