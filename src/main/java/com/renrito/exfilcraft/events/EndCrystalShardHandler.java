package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Killing an End Crystal in the End raid drops a Crystal Fragment at its position. Crystals
    marked as relit drop nothing. */
@EventBusSubscriber(modid = "exfilcraft")
public final class EndCrystalShardHandler {
    /** Fragments dropped per crystal killed. */
    private static final int FRAGMENTS = 1;

    private EndCrystalShardHandler() {
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!(event.getEntity() instanceof EndCrystal)) return;
        // Only kills pay; a crystal leaving through a chunk unload, a discard or a dimension
        // change has a different removal reason and drops nothing.
        if (event.getEntity().getRemovalReason() != Entity.RemovalReason.KILLED) return;

        RaidMap map = RaidManager.mapForLevelPublic(level);
        // Raid levels for other maps are skipped, as is a level with no map record.
        if (map == null || !"end".equals(map.id())) return;
        // Relit crystals are marked and pay nothing.
        if (event.getEntity().getPersistentData().getBooleanOr("exfilcraft:relitCrystal", false)) return;
        // blockPosition is the floored block, so adding 0.5 on each axis centres the drop: a
        // crystal at x 10.7 drops at x 10.5.
        BlockPos at = event.getEntity().blockPosition();

        // Spawn the fragment on the next tick, at the centre of the crystal's block.
        final BlockPos crystalAt = at;
        MinecraftServer server = level.getServer();
        // The fragment is added one server tick later, not from inside the removal callback.
        server.schedule(new TickTask(server.getTickCount() + 1, () -> {
            ItemEntity drop = new ItemEntity(
                    level, crystalAt.getX() + 0.5, crystalAt.getY() + 0.5, crystalAt.getZ() + 0.5,
                    new ItemStack(ModItems.CRYSTAL_FRAGMENT.get(), FRAGMENTS));
            // The standard pickup delay stops it being taken in the tick it appears.
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }));
    }
}
