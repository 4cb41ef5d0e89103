package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.MimicEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.jetbrains.annotations.Nullable;

/**
 * Mimic chests: on overworld-content maps some chests are armed; when
 * one is sprung its contents drop and a mimic takes its place.
 *
 * Arming persists as a set of positions in {@link RaidData}.
 */
public final class Mimics {

    private Mimics() {}

    /** Gate: only overworld-content maps get mimics. */
    public static boolean isMimicMap(RaidMap map) {
        return map != null && map.overworldContent();
    }

    /** Mimics to place on this map (from config) — 0 when not a mimic map. */
    public static int count(RaidMap map) {
        // Negative config values are clamped to 0.
        return isMimicMap(map)
                ? Math.max(0, ExfilCraftConfig.MIMIC_COUNT.get())
                : 0;
    }

    /** Stamp a plain chest and arm it in the raid save. */
    public static boolean stamp(ServerLevel raid, BlockPos at) {
        // Always places a single chest and always reports success.
        StructureGeometry.set(raid, at, Blocks.CHEST.defaultBlockState());
        RaidData.get(raid).addArmedMimic(at.asLong());
        return true;
    }

    /** Is this block an armed mimic right now (per the raid save)? */
    public static boolean isArmed(ServerLevel raid, BlockPos at) {
        // Both must hold: an armed entry whose block is no longer a chest is not a mimic.
        return raid.getBlockState(at).getBlock() instanceof ChestBlock
                && RaidData.get(raid).isArmedMimic(at.asLong());
    }

    /** The armed half of a double chest (or this half if it alone is
     *  armed) — null when the clicked chest isn't a mimic. */
    @Nullable
    public static BlockPos armedHalf(ServerLevel raid, BlockPos at) {
        // The clicked half wins when both halves are armed.
        if (isArmed(raid, at)) return at;
        BlockState state = raid.getBlockState(at);
        if (!(state.getBlock() instanceof ChestBlock)
                || !state.hasProperty(ChestBlock.TYPE)) return null;
        if (state.getValue(ChestBlock.TYPE)
                == ChestType.SINGLE) return null;
        // Partner position derived from the chest's TYPE and FACING.
        BlockPos partner = ChestBlock.getConnectedBlockPos(at, state);
        return isArmed(raid, partner) ? partner : null;
    }

    /**
     * Spring the trap: disarm the position, drop the chest's contents,
     * set AIR and summon a woken mimic facing the chest's way. Returns
     * whether a mimic was spawned.
     */
    public static boolean spring(ServerLevel raid, BlockPos at, @Nullable LivingEntity by) {
        RaidData data = RaidData.get(raid);
        if (!data.isArmedMimic(at.asLong())) return false;
        // Disarmed before the block check, so a stale entry with no chest is cleared and returns
        // false; a position can never spring twice.
        data.removeArmedMimic(at.asLong());

        BlockState state = raid.getBlockState(at);
        if (!(state.getBlock() instanceof ChestBlock)) return false;
        // Mimic faces the chest's way; NORTH when the state has no facing.
        float yaw = state.hasProperty(ChestBlock.FACING)
                ? state.getValue(ChestBlock.FACING).toYRot()
                : Direction.NORTH.toYRot();

        // Contents spill before the chest is removed.
        BlockEntity blockEntity =
                raid.getBlockEntity(at);
        // Removing the block also removes its block entity and items, so contents must drop first.
        if (blockEntity instanceof Container container
                && !container.isEmpty()) {
            Containers.dropContents(raid, at, container);
        }
        StructureGeometry.set(raid, at, Blocks.AIR.defaultBlockState());

        // If creation fails the chest is already gone and disarmed, and false is returned.
        if (ModEntities.MIMIC.get()
                .create(raid, EntitySpawnReason.STRUCTURE)
                instanceof MimicEntity mimic) {
            mimic.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
            mimic.squareUp(yaw);
            raid.addFreshEntity(mimic);
            // Woken only after joining the world; by may be null.
            mimic.wake(by);
            return true;
        }
        return false;
    }

    /** Construction-time outcome line. */
    public static void logPlaced(RaidMap map, int placed, int skipped) {
        // Nothing is logged when nothing was placed or skipped.
        if (placed <= 0 && skipped <= 0) return;
        ExfilCraft.LOGGER.info(
                "Mimics {}: {} placed, {} skipped (no surface)",
                map != null ? map.id() : "?", placed, skipped);
    }
}
