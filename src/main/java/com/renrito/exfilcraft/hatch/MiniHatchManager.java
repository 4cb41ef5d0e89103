/*
 * Starts a dragon-egg hatch when a player places an egg on top of a lit soul campfire, and stores
 * it in MiniHatchData. tick does its work only on server ticks that are a multiple of 20. On those
 * ticks it visits each level that has pending hatches. process drops entries whose egg or lit
 * campfire is gone, shows portal particles while the egg is waiting, and tries to hatch once
 * HATCH_TICKS have passed. A hatch attempt fails and is retried on the next pass when the owner is
 * not loaded, is out of range, or already has a mini out.
 */
package com.renrito.exfilcraft.hatch;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.entity.MiniBabyDragonEntity;
import com.renrito.exfilcraft.item.MiniItem;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class MiniHatchManager {
    private MiniHatchManager() {}

    /**
     * Hatch delay in level game ticks, counted from the tick the egg was placed.
     */
    public static final int HATCH_TICKS = 24_000;
    /**
     * Radius in blocks. It is compared squared, so the limit is 576.
     */
    private static final double HATCH_RANGE = 24.0;

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.getPlacedBlock().is(Blocks.DRAGON_EGG)) return;
        BlockPos pos = event.getPos();
        if (!hasLitSoulCampfireBelow(level, pos)) return;
        // An egg placed by anything other than a player has no owner and is never recorded.
        UUID owner = event.getEntity() instanceof Player p ? p.getUUID() : null;
        if (owner == null) return;
        MiniHatchData.get(level).add(pos, level.getGameTime(), owner);
    }

    public static void tick(MinecraftServer server) {
        // The check runs once every 20 server ticks, so a due hatch can fire up to 19 ticks late.
        if (server.getTickCount() % 20 != 0) return;
        for (ServerLevel level : server.getAllLevels()) {
            MiniHatchData data = MiniHatchData.getIfPresent(level);
            // getIfPresent avoids creating saved data in levels that never had a hatch.
            if (data == null || data.isEmpty()) continue;
            process(level, data);
        }
    }

    private static void process(ServerLevel level, MiniHatchData data) {
        long now = level.getGameTime();
        // The loop runs over a copy because removeAt changes the backing list.
        for (MiniHatchData.Hatch h : new ArrayList<>(data.hatches())) {
            BlockPos pos = h.pos();
            if (!stillValid(level, pos)) {
                data.removeAt(pos);
                continue;
            }
            // For example, a hatch with startTick 1000 becomes due once game time reaches 25000.
            if (now - h.startTick() >= HATCH_TICKS) {
                // When hatch returns false, the entry stays in place and is tried again on the
                // next pass.
                if (hatch(level, pos, h.owner())) {
                    data.removeAt(pos);
                }
            } else {
                level.sendParticles(ParticleTypes.PORTAL,
                        pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 4,
                        0.25, 0.3, 0.25, 0.02);
            }
        }
    }

    private static boolean stillValid(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.DRAGON_EGG)
                && hasLitSoulCampfireBelow(level, pos);
    }

    private static boolean hasLitSoulCampfireBelow(LevelAccessor level, BlockPos eggPos) {
        BlockState below = level.getBlockState(eggPos.below());
        // LIT is read only after the block is confirmed to be a soul campfire, because getValue
        // throws for a state that lacks the property.
        return below.is(Blocks.SOUL_CAMPFIRE) && below.getValue(CampfireBlock.LIT);
    }

    private static boolean hatch(ServerLevel level, BlockPos pos, UUID owner) {
        Player watcher = level.getPlayerByUUID(owner);
        // Uses squared distance to the block centre to avoid a square root.
        if (watcher == null
                || watcher.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                > HATCH_RANGE * HATCH_RANGE) {
            return false;
        }
        // When findOutMini returns a value for the owner, the egg waits instead of hatching.
        if (MiniItem.findOutMini(level.getServer(), owner) != null) return false;
        // Flag 3 updates neighbours and clients. The egg is cleared before the dragon spawns in
        // its place.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        MiniBabyDragonEntity.spawn(level, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, owner);
        if (watcher instanceof ServerPlayer sp) Achievements.grant(sp, "arsenal/clutch");
        level.playSound(null, pos, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.NEUTRAL, 0.8f, 1.8f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 40,
                0.4, 0.4, 0.4, 0.05);
        return true;
    }
}
