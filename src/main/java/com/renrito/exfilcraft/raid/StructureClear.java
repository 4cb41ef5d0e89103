package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.quest.QuestManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

/**
 * Reports a structure as cleared for a player who is within {@link #MARGIN} blocks of a
 * {@link WorldSchematic}'s footprint, wants its clear action, and no living hostile mob
 * is inside the structure's box.
 */
public final class StructureClear {

    /** Blocks the check area extends past the footprint horizontally. */
    private static final int MARGIN = 28;
    /** Blocks the mob box extends above the structure's top. */
    private static final int HEAD = 12;
    /** Blocks the mob box extends below the structure's floor. */
    private static final int FOOT = 8;

    private StructureClear() {}

    /** Quest action for a structure id, e.g. "clear_bunker_01". */
    public static String actionFor(String structureId) {
        return "clear_" + structureId;
    }

    /** Per-tick sweep: for each player within a structure's margin, report the clear
     *  if the action is wanted and the area holds no hostiles. */
    public static void tick(ServerLevel raid) {
        if (raid.players().isEmpty()) return;
        RaidData data = RaidData.get(raid);
        if (data.worldSchematics().isEmpty()) return;
        for (ServerPlayer player : raid.players()) {
            for (WorldSchematic ws : data.worldSchematics()) {
                // Only X/Z are checked against the player; the vertical range applies to mobs
                // alone.
                if (!inside(player, ws)) continue;
                String action = actionFor(ws.name());
                // Checked before the entity query, so mobs are scanned only for players who want
                // the action.
                if (!QuestManager.wantsRaidAction(player, action)) continue;
                if (occupied(raid, ws)) continue;
                // Fires on every tick the conditions hold; whether it repeats depends on
                // wantsRaidAction.
                QuestManager.raidAction(player, action);
            }
        }
    }

    private static boolean inside(ServerPlayer player, WorldSchematic ws) {
        // Inclusive bounds: with halfX 10 a player counts within 38 blocks of x.
        return Math.abs(player.getBlockX() - ws.x()) <= ws.halfX() + MARGIN
            && Math.abs(player.getBlockZ() - ws.z()) <= ws.halfZ() + MARGIN;
    }

    /** Any living hostile ({@link Enemy}) mob within the structure's box. */
    private static boolean occupied(ServerLevel raid, WorldSchematic ws) {
        // Only Mob instances that implement Enemy count; non-Mob enemies are ignored.
        return !raid.getEntities(EntityTypeTest.forClass(Mob.class), box(ws),
                m -> m.isAlive() && m instanceof Enemy).isEmpty();
    }

    /** The footprint plus margin, from {@link #FOOT} below the floor to {@link #HEAD} above the top. */
    private static AABB box(WorldSchematic ws) {
        int floor = ws.y() + ws.yOffset();
        // structures without a known height get a default of 24
        int top = floor + (ws.height() > 0 ? ws.height() : 24);
        // Horizontally the box matches inside(); for example floor 60 with no height gives top 84
        // and a y range of 52 to 96.
        return new AABB(ws.x() - ws.halfX() - MARGIN, floor - FOOT, ws.z() - ws.halfZ() - MARGIN,
                        ws.x() + ws.halfX() + MARGIN, top + HEAD, ws.z() + ws.halfZ() + MARGIN);
    }
}
