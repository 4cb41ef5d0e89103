// Stand-in for Minecraft's class Raids: the raids of a level.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * createOrExtendRaid only finds or adds a Raid, where Minecraft's also checks the player and level
 * and absorbs the raid omen.
 */
public class Raids {
    private final Map<Integer, Raid> raids = new HashMap<>();

    private final ServerLevel level;

    public Raids() {
        this(null);
    }

    public Raids(ServerLevel level) {
        this.level = level;
    }

    public Raid getNearbyRaid(BlockPos pos, int distanceSqr) {
        for (Raid r : raids.values()) {
            if (r.getCenter().distSqr(pos) < distanceSqr) return r;
        }
        return null;
    }

    public Raid createOrExtendRaid(ServerPlayer player, BlockPos pos) {
        Raid raid = getNearbyRaid(pos, 9216);
        if (raid == null) {
            raid = new Raid(pos);
            raids.put(raids.size() + 1, raid);
        }
        return raid;
    }

    public Raid get(int id) {
        return raids.get(id);
    }
}
