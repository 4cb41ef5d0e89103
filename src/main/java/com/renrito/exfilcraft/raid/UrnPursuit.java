package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.util.InventoryUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.equine.SkeletonHorse;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

// The pursuit trigger for The Black Urn. While a player is on the quest's recover step and carries the
// urn, standing under open sky springs a skeleton trap-horse near them once; a trap that hasn't been
// triggered when its fuse runs out is discarded.
public final class UrnPursuit {
    private UrnPursuit() {}

    private static final String QUEST_ID = "cleric_called_not_made";
    private static final String STEP = "recover"; // the urn-bearing step of the quest
    private static final int INTERVAL = 20;       // exposure check cadence (ticks)
    private static final int PLACE_MIN = 5;
    private static final int PLACE_MAX = 8;
    private static final int FUSE_TICKS = 60;     // ticks before an untriggered trap is discarded
    private static final String TOMB = "stormborn_tomb"; // inside this schematic's box counts as indoors

    // Players already sprung; cleared when the player leaves the step or no longer has the urn.
    private static final Set<UUID> sprung = new HashSet<>();
    // Trap horses awaiting their fuse (entity id -> tick to discard).
    private static final Map<UUID, Integer> arming = new HashMap<>();

    public static void tick(MinecraftServer server) {
        // Exposure checks and the fuse sweep both run only every INTERVAL ticks. A trap can
        // outlive its fuse by up to INTERVAL - 1 ticks.
        if (server.getTickCount() % INTERVAL != 0) return;
        // Sweeps before spawning, so horses sprung in this pass are never swept in the same pass.
        sweepUnsprung(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            var id = player.getUUID();
            // Only the recover step springs the trap.
            if (!STEP.equals(QuestManager.currentStepId(player, QUEST_ID))) { sprung.remove(id); continue; }
            if (!InventoryUtil.playerHasItem(player, ModArcheologyItems.BLACK_URN.get())) { sprung.remove(id); continue; }
            if (sprung.contains(id)) continue;
            if (!(player.level() instanceof ServerLevel raid)) continue;
            if (!RaidManager.isOverworldContentLevel(raid)) continue;
            if (stillInside(raid, player)) continue; // inside the stormborn tomb
            if (!raid.canSeeSky(player.blockPosition())) continue;    // stand in the open to draw it
            // The player is marked only if a horse actually spawned. A failed placement is retried
            // at the next check.
            if (spring(raid, player)) sprung.add(id);
        }
    }

    // Drop a player's sprung mark so the trap can spring for them again.
    public static void forget(UUID player) {
        sprung.remove(player);
    }

    // The trap: a trap skeleton horse at a ring spot around the player, with a short fuse.
    private static boolean spring(ServerLevel raid, ServerPlayer player) {
        BlockPos at = placement(raid, player);
        if (at == null) return false;
        // The instanceof test also covers create() returning null.
        if (EntityTypes.SKELETON_HORSE.create(raid, EntitySpawnReason.EVENT) instanceof SkeletonHorse horse) {
            horse.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                    raid.getRandom().nextFloat() * 360f, 0f);
            horse.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at),
                    EntitySpawnReason.EVENT, null);
            horse.setTrap(true);
            raid.addFreshEntity(horse);
            // The deadline is counted in server ticks, the same clock sweepUnsprung compares
            // against.
            arming.put(horse.getUUID(), raid.getServer().getTickCount() + FUSE_TICKS);
            return true;
        }
        return false;
    }

    // True when the player stands inside a stormborn tomb schematic's claimed box.
    private static boolean stillInside(ServerLevel raid, ServerPlayer player) {
        for (WorldSchematic ws : RaidData.get(raid).worldSchematics()) {
            if (!TOMB.equals(ws.name())) continue;
            // Schematics whose box can't be claimed are skipped rather than counted as indoors.
            BoundingBox box = WorldSchematics.claim(ws);
            if (box != null && box.isInside(player.blockPosition())) return true;
        }
        return false;
    }

    // Drop entries whose horse is gone or no longer a trap, and discard trap horses whose fuse ran out.
    private static void sweepUnsprung(MinecraftServer server) {
        if (arming.isEmpty()) return;
        int now = server.getTickCount();
        Iterator<Map.Entry<UUID, Integer>> it = arming.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Entity found = null;
            // Every level is searched, since the horse may no longer be in the level it spawned
            // in.
            for (ServerLevel level : server.getAllLevels()) {
                found = level.getEntity(entry.getKey());
                if (found != null) break;
            }
            // Entries for horses that are gone or no longer traps are dropped without discarding
            // anything.
            if (!(found instanceof SkeletonHorse horse) || !horse.isTrap()) { it.remove(); continue; } // gone or triggered — done
            if (now < entry.getValue()) continue; // fuse still running
            horse.discard();
            it.remove();
        }
    }

    // A ground spot PLACE_MIN..PLACE_MAX blocks from the player, scanning the ring from a random start;
    // requires solid ground, a 2-tall clear footprint, and loaded chunks (no chunk-pinning).
    private static BlockPos placement(ServerLevel raid, ServerPlayer player) {
        // Eight directions at 45° steps, tried in order from a random one. Each try draws its own
        // radius, 5..8.
        int start = raid.getRandom().nextInt(8);
        for (int i = 0; i < 8; i++) {
            double angle = (2 * Math.PI * ((start + i) % 8)) / 8;
            int radius = PLACE_MIN + raid.getRandom().nextInt(PLACE_MAX - PLACE_MIN + 1);
            // Example: direction 1 (45°) at radius 6 offsets both X and Z by round(4.24) = 4.
            int x = player.blockPosition().getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(angle) * radius);
            // Skips unloaded spots instead of loading chunks to test them.
            if (!raid.isLoaded(new BlockPos(x, player.blockPosition().getY(), z))) continue;
            // The heightmap gives the first Y above the top motion-blocking, non-leaf block, so
            // ground is the cell the horse stands in and ground.below() is its footing.
            BlockPos ground = new BlockPos(x, raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (!raid.getBlockState(ground.below()).isSolidRender()) continue;
            if (!raid.getBlockState(ground).isAir()) continue;
            if (!raid.getBlockState(ground.above()).isAir()) continue;
            return ground;
        }
        return null;
    }
}
