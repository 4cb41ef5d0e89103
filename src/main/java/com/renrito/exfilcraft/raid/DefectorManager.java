/*
 * Keeps one roaming, invulnerable, non-hostile pillager per raid dimension, tracked by UUID and
 * last chunk in a static map. Each tick resolves the tracked entity, sometimes sweeps the level to
 * discard duplicates, reapplies the peaceful goal set if needed, and holds a chunk ticket where
 * the pillager now stands. When no live defector remains, the ticket at the last recorded chunk is
 * removed and a new one is spawned if players are present. clear and clearAll only drop the map
 * entries.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.quest.QuestActors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public final class DefectorManager {

    public static final String TAG = "exfilcraft_defector";

    public static final String ACTOR_ID = "npc:defector";

    public static final String DISPLAY_NAME = "Defector";

    /**
     * Radius in chunks of the ticket added around the defector's chunk and later removed with the
     * same value.
     */
    private static final int TICKET_RADIUS = 4;

    /**
     * 600 game ticks, 30 seconds at the normal 20 ticks per second.
     */
    private static final long SWEEP_INTERVAL = 600L;

    private DefectorManager() {}

    private record State(UUID uuid, ChunkPos chunk) {}

    private static final Map<ResourceKey<Level>, State> STATE = new ConcurrentHashMap<>();

    public static void clearAll() { STATE.clear(); }

    public static void clear(ServerLevel raid) { STATE.remove(raid.dimension()); }

    public static void tick(ServerLevel raid, RaidData data, RaidMap map) {
        if (!ExfilCraftConfig.DEFECTOR_ROAMING_ENABLED.get()) return;
        if (!map.overworldContent()) return;

        State st = STATE.get(raid.dimension());
        Pillager keep = null;
        // Keeps the tracked entity only if it is loaded, is a Pillager and is alive; otherwise
        // keep stays null.
        if (st != null && raid.getEntity(st.uuid()) instanceof Pillager live && live.isAlive()) {
            keep = live;
        }
        // Also sweeps on game times divisible by 600, such as 1200, even when the tracked entity
        // is fine.
        if (keep == null || raid.getGameTime() % SWEEP_INTERVAL == 0L) {
            keep = sweep(raid, data, keep);
        }

        if (keep != null) {
            keep.setPersistenceRequired();
            keep.setCanJoinRaid(false);

            // peaceful() empties the target selector, so any target goal showing up again means
            // the AI was reset and needs the peaceful set again.
            if (!keep.targetSelector.getAvailableGoals().isEmpty()) peaceful(keep);
            ChunkPos cp = keep.chunkPosition();
            // Updating the stored chunk each tick means a later release removes the ticket at the
            // chunk the defector was last seen in.
            STATE.put(raid.dimension(), new State(keep.getUUID(), cp));
            holdTicket(raid, cp);
            return;
        }

        // The tracked defector is gone, so its ticket is removed before the entry is dropped.
        if (st != null) {
            release(raid, st);
            STATE.remove(raid.dimension());
        }

        // With no players in the level nothing is spawned, and the next tick tries again.
        if (raid.players().isEmpty()) return;
        spawn(raid);
    }

    private static Pillager sweep(ServerLevel raid, RaidData data, Pillager tracked) {
        Pillager keep = tracked;
        List<? extends Pillager> stamped = raid.getEntities(
                EntityTypeTest.forClass(Pillager.class),
                e -> e.isAlive() && ACTOR_ID.equals(QuestActors.stampedId(e)));
        for (Pillager p : stamped) {
            // Stamped pillagers without the tag are discarded. The first tagged one becomes keep
            // when nothing is tracked, and any other tagged pillager is discarded, so at most one
            // survives.
            if (!p.entityTags().contains(TAG)) { p.discard(); continue; }
            if (keep == null) { keep = p; continue; }
            if (p != keep) p.discard();
        }
        // The old stationary NPC's id may still sit in this run's data.
        purgeLegacyRecord(data);
        return keep;
    }

    /**
     * Rewrites the run's quest NPC list only when an entry with ACTOR_ID is present. Otherwise it
     * returns without calling the setter.
     */
    private static void purgeLegacyRecord(RaidData data) {
        List<QuestNpc> npcs = data.questNpcs();
        boolean present = false;
        for (QuestNpc n : npcs) {
            if (ACTOR_ID.equals(n.id())) { present = true; break; }
        }
        if (!present) return;
        // Removes the entries from a copy and writes the copy back through setQuestNpcs.
        List<QuestNpc> out = new ArrayList<>(npcs);
        out.removeIf(n -> ACTOR_ID.equals(n.id()));
        data.setQuestNpcs(out);
        ExfilCraft.LOGGER.info("Defector: retired the old stationary quest NPC in favor of the roaming one");
    }

    /**
     * Returns null when nothing is tracked, or when the tracked UUID does not resolve to a live
     * Pillager in this level.
     */
    public static BlockPos defectorPos(ServerLevel raid) {
        State st = STATE.get(raid.dimension());
        if (st == null) return null;
        return raid.getEntity(st.uuid()) instanceof Pillager p && p.isAlive()
                ? p.blockPosition() : null;
    }

    private static void spawn(ServerLevel raid) {
        RandomSource rng = raid.getRandom();

        BlockPos target = RaidManager.pickDeployTarget(raid);
        int sx = target.getX();
        int sy = target.getY();
        int sz = target.getZ();
        // Loads the target chunk before the entity is placed into it.
        raid.getChunk(sx >> 4, sz >> 4);

        Pillager p = EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT);
        // create can return null, in which case nothing is tracked and the next tick tries again.
        if (p == null) return;
        // Adding 0.5 centres the pillager on the block, and its yaw is random in 0 to 360 degrees.
        p.snapTo(sx + 0.5, sy, sz + 0.5, rng.nextFloat() * 360f, 0f);
        p.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        p.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        p.setPersistenceRequired();
        p.setInvulnerable(true);
        p.setCanJoinRaid(false);
        p.addTag(TAG);
        p.setCustomName(Component.literal(DISPLAY_NAME));
        p.setCustomNameVisible(true);
        // The stamp, tag and goals are all set before addFreshEntity, so the pillager joins the
        // world already configured.
        QuestActors.stamp(p, ACTOR_ID);
        peaceful(p);
        raid.addFreshEntity(p);

        ChunkPos cp = new ChunkPos(sx >> 4, sz >> 4);
        holdTicket(raid, cp);
        STATE.put(raid.dimension(), new State(p.getUUID(), cp));
        ExfilCraft.LOGGER.info("Defector spawned at {},{},{} in {}",
                sx, sy, sz, raid.dimension().identifier());
    }

    private static void peaceful(Pillager p) {
        // Clears every goal and target goal, then adds floating, slow strolling that avoids water,
        // looking at players within 8 blocks, and idle looking around, with lower numbers taking
        // priority.
        p.goalSelector.removeAllGoals(g -> true);
        p.targetSelector.removeAllGoals(g -> true);
        p.setTarget(null);
        p.setAggressive(false);
        p.goalSelector.addGoal(0, new FloatGoal(p));
        p.goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(p, 0.6));
        p.goalSelector.addGoal(2, new LookAtPlayerGoal(p, Player.class, 8f));
        p.goalSelector.addGoal(3, new RandomLookAroundGoal(p));
        RoamerAi.stepUp(p);
    }

    private static void holdTicket(ServerLevel raid, ChunkPos cp) {
        raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL, cp, TICKET_RADIUS);
    }

    private static void release(ServerLevel raid, State st) {
        ServerChunkCache cc = raid.getChunkSource();
        cc.removeTicketWithRadius(TicketType.PORTAL, st.chunk(), TICKET_RADIUS);
    }
}
