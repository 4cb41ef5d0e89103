package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.TargetStands;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Withers never join a level on the server unless they are target stands or
 * the Sky Arena's wither; every other wither is cancelled as it joins.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class WitherSpawnHandler {

    private WitherSpawnHandler() {}

    /** Radius around a refused summon in which players are told. */
    private static final double NOTIFY_RADIUS = 16.0D;

    /**
     * A summon attempt was refused at {@code pos}: tell the players within
     * {@link #NOTIFY_RADIUS}, on the action bar and in chat, that the wither
     * cannot be summoned.
     */
    public static void notifyRefused(Level level, BlockPos pos) {
        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal(
                "Nothing answers. The wither cannot be summoned in this world.");
        // The block's unit box is grown by 16 on every side, giving a 33-block cube rather than a
        // sphere, so corners reach further than 16 blocks.
        for (net.minecraft.server.level.ServerPlayer player : level.getEntitiesOfClass(
                net.minecraft.server.level.ServerPlayer.class, new net.minecraft.world.phys.AABB(pos).inflate(NOTIFY_RADIUS))) {
            player.sendSystemMessage(msg, true);   // above the hotbar
            player.sendSystemMessage(msg, false);  // in chat
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the server refuses withers; the client's join event is left alone.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.boss.wither.WitherBoss)) return;
        // Target stands and the Sky Arena wither are allowed.
        if (TargetStands.isTargetStand(event.getEntity())) return;
        if (com.renrito.exfilcraft.raid.SkyArena.isArenaWither(event.getEntity())) return;
        // Cancelling the join keeps the wither out of the level entirely. No message is sent from
        // here; notifyRefused is separate.
        event.setCanceled(true);
    }
}
