// Stand-in for Minecraft's class Raids: the raids of a level, ticked with it.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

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

    // A raid still going near the point goes on; else a new one starts there (one that ended there gives way).
    public Raid createOrExtendRaid(ServerPlayer player, BlockPos pos) {
        Raid raid = getNearbyRaid(pos, 9216);
        if (raid != null && raid.isOver()) {
            raids.values().remove(raid);
            raid = null;
        }
        if (raid == null) {
            raid = new Raid(level, pos);
            raids.put(++lastId, raid);
        }
        return raid;
    }

    private int lastId;

    // Each server tick of the level its raids run; a stopped one is dropped.
    public void tick() {
        for (Raid raid : java.util.List.copyOf(raids.values())) raid.tick();
        raids.values().removeIf(Raid::isStopped);
    }

    public Raid get(int id) {
        return raids.get(id);
    }
}
