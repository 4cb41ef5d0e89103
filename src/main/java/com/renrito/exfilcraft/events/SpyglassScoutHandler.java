package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.PillagerTowers;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Marks the player's quest targets when seen through a spyglass in the raid dimension.
 * Checked every tick while the player {@code isScoping}.
 *
 * Two marks:
 *  - "scout_pillager_tower": a pillager within {@link #TOWER_RADIUS} of a pillager tower.
 *  - "scout_warlord": the NPC stamped as {@link #NPC_TARGET}.
 *
 * The target must be under the crosshair with no block in between.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SpyglassScoutHandler {

    /** {@code raid} quest action: a pillager seen at one of the towers. */
    public static final String ACTION = "scout_pillager_tower";

    /** {@code raid} quest action: the warlord himself seen. */
    public static final String NPC_ACTION = "scout_warlord";

    /**
     * Compared with QuestActors.stampedId, so it must equal the id stamped on the warlord.
     */
    public static final String NPC_TARGET = "npc:pillager_warlord";

    /** How far the scoped look reaches. */
    private static final double TRACE_LENGTH = 128.0D;

    /** Distance from a tower that still counts as at the tower. */
    private static final int TOWER_RADIUS = 32;

    // Hitbox inflation when picking the entity under the crosshair.
    private static final float PICK_MARGIN = 1.0F;

    private SpyglassScoutHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Runs every tick while scoping. raidAction is called on each tick a target stays in view.
        if (!player.isScoping()) return;

        if (QuestManager.wantsRaidAction(player, ACTION)) {
            Pillager seen = scoped(player, level, SpyglassScoutHandler::isPillager, Pillager.class);
            // Uses the pillager's block position, so the tower check is on the target, not the
            // player.
            if (seen != null && PillagerTowers.nearAnyTower(level, RaidData.get(level),
                    seen.blockPosition(), TOWER_RADIUS)) {
                QuestManager.raidAction(player, ACTION);
                // true sends the text to the action bar rather than chat.
                player.sendSystemMessage(
                        Component.literal("Pillager spotted at the tower."), true);
            }
        }

        if (QuestManager.wantsRaidAction(player, NPC_ACTION)) {
            LivingEntity seen = scoped(player, level, SpyglassScoutHandler::isTargetNpc, LivingEntity.class);
            if (seen != null) {
                QuestManager.raidAction(player, NPC_ACTION);
                player.sendSystemMessage(seen.getName().copy().append(" spotted."), true);
            }
        }
    }

    /**
     * The entity under the crosshair within {@link #TRACE_LENGTH} along the view, if it
     * matches the filter and type and no block stands between it and the player's eye.
     */
    private static <T> T scoped(ServerPlayer player, ServerLevel level,
                                Predicate<Entity> filter, Class<T> type) {
        Vec3 from = player.getEyePosition();
        // Partial tick 1.0 takes the current look direction; the ray is 128 blocks long.
        Vec3 reach = player.getViewVector(1.0F).scale(TRACE_LENGTH);
        Vec3 to = from.add(reach);
        // Covers the whole ray plus 2 blocks, so entities near its far end are still considered.
        AABB search = player.getBoundingBox().expandTowards(reach).inflate(2.0D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                level, player, from, to, search, filter, PICK_MARGIN);
        // The filter takes any Entity, so the hit is checked against the requested type before
        // casting.
        if (hit == null || !type.isInstance(hit.getEntity())) return null;
        // Traces only up to the hit point, so blocks behind the target don't hide it. Fluids are
        // ignored, so water doesn't block the view.
        BlockHitResult wall = level.clip(new ClipContext(from, hit.getLocation(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // MISS means no colliding block lies between the eye and the target.
        return wall.getType() == HitResult.Type.MISS ? type.cast(hit.getEntity()) : null;
    }

    private static boolean isPillager(Entity e) {
        return e instanceof Pillager && e.isAlive();
    }

    private static boolean isTargetNpc(Entity e) {
        return e.isAlive() && e instanceof LivingEntity && NPC_TARGET.equals(QuestActors.stampedId(e));
    }
}
