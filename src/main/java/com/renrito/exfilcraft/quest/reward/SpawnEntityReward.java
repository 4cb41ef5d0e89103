package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.raid.QuestNpc;
import com.renrito.exfilcraft.raid.QuestNpcs;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Spawns entities as a quest reward, either as plain mobs ({@code mode: natural}) or as named
 * quest NPCs ({@code mode: quest_npc}).
 *
 * <p>{@code at} is {@code "player"} (the completer's position), a {@code "x,y,z"} triple (x/z are
 * raid-local and get the raid origin added; y is used as-is), or {@code "npc:<id>"} to anchor near an
 * already-spawned {@link QuestNpc}. The spot is jittered within {@code radius}; non-exact anchors in a
 * raid level are snapped to a litter-column surface.
 *
 * <p>{@code in} (a raid map id, {@code "lobby"} or {@code "home"}) spawns into that dimension instead
 * of the completer's own. The anchor then resolves in that dimension's coordinate space.
 */
public record SpawnEntityReward(
        String entity,                 // vanilla id (minecraft:vindicator) or a QuestNpcs preset
        SpawnMode mode,                // natural | quest_npc
        int count,
        String at,                     // "player" | "x,y,z" (raid-local) | "npc:<id>"
        int radius,
        Optional<String> targetDim,    // dimension to spawn into; empty = completer's own dim
        Optional<String> id,           // quest_npc: interaction id (defaults to entity)
        Optional<String> name          // quest_npc: dialogue name (defaults to the preset's display name, else id)
) implements QuestReward {

    public enum SpawnMode { NATURAL, QUEST_NPC }

    /** Lenient mode decode — falls back to NATURAL so a bad mode can't break the whole codec. */
    private static SpawnMode modeOf(String s) {
        // Locale.ROOT keeps upper-casing independent of the server locale. Any unknown mode
        // becomes NATURAL and is written back as "natural", so a mistyped mode is not kept on
        // re-encode.
        try { return SpawnMode.valueOf(s.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return SpawnMode.NATURAL; }
    }

    /**
     * Defaults when a key is absent: mode natural, count 1, at "player", radius 3. The JSON key
     * "in" fills targetDim.
     */
    public static final MapCodec<SpawnEntityReward> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("entity").forGetter(SpawnEntityReward::entity),
            Codec.STRING.optionalFieldOf("mode", "natural")
                    .xmap(SpawnEntityReward::modeOf, m -> m.name().toLowerCase(Locale.ROOT))
                    .forGetter(SpawnEntityReward::mode),
            Codec.INT.optionalFieldOf("count", 1).forGetter(SpawnEntityReward::count),
            Codec.STRING.optionalFieldOf("at", "player").forGetter(SpawnEntityReward::at),
            Codec.INT.optionalFieldOf("radius", 3).forGetter(SpawnEntityReward::radius),
            Codec.STRING.optionalFieldOf("in").forGetter(SpawnEntityReward::targetDim),
            Codec.STRING.optionalFieldOf("id").forGetter(SpawnEntityReward::id),
            Codec.STRING.optionalFieldOf("name").forGetter(SpawnEntityReward::name)
    ).apply(i, SpawnEntityReward::new));

    /** Resolved spawn anchor: where to put it + whether that's an EXACT footing (skip surface-snap). */
    private record Placement(BlockPos pos, boolean exact) {}

    @Override
    public void apply(ServerPlayer player) {
        ServerLevel dst = resolveTargetLevel(player);
        // An unresolved target skips the whole reward, so none of the count spawns happen.
        if (dst == null) return; // target dim not resolvable/loaded — no-op

        // Raid-local → world offset applies ONLY when spawning into a raid grid; home/lobby have no origin.
        int[] origin = raidOrigin(dst);
        // The anchor is resolved once. Each entity in the loop gets its own jitter around that
        // same anchor.
        Placement anchor = resolveAnchor(player, dst, origin);

        // A count of zero or less still spawns exactly one entity.
        int n = Math.max(1, count);
        for (int k = 0; k < n; k++) {
            // A negative radius is treated as 0, which means no jitter.
            BlockPos at = place(dst, anchor, Math.max(0, radius));
            if (mode == SpawnMode.QUEST_NPC) {
                // The NPC id defaults to the entity string. The display name comes from the
                // explicit name first, then the preset's displayName, then the id.
                String npcId = id.orElse(entity);
                NpcSpawnDef def = NpcSpawnDef.byId(npcId);
                String displayName = name.orElse(def != null ? def.displayName() : npcId);
                QuestNpcs.spawnAt(dst, entity, npcId, displayName, at, true, true);
            } else {
                spawnNatural(dst, at);
            }
        }
    }

    /** Resolve where to spawn: the completer's own level when {@code in} is absent, else the named
     *  raid map, the lobby, or the player's home level. Returns null (+log) if unresolvable/unloaded. */
    private ServerLevel resolveTargetLevel(ServerPlayer player) {
        if (targetDim.isEmpty()) {
            return player.level() instanceof ServerLevel sl ? sl : null;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) return null;
        // Raid map ids are checked before "lobby" and "home", so a registered raid map with either
        // of those names takes precedence.
        String t = targetDim.get().toLowerCase(Locale.ROOT);
        ServerLevel dst;
        if (RaidMapRegistry.get(t).isPresent()) {
            // getLevel returns null when that dimension isn't loaded, and the null is logged
            // below.
            dst = server.getLevel(ModDimensions.raidLevelKey(t));
        } else if (t.equals("lobby")) {
            dst = server.getLevel(ModDimensions.lobbyLevelKey());
        } else if (t.equals("home")) {
            // getOrCreateLevel loads + returns the player's home level.
            dst = HomeDimensionManager.getOrCreateLevel(server, player.getUUID());
        } else {
            dst = null;
        }
        if (dst == null) {
            ExfilCraft.LOGGER.warn("spawn_entity: target dim '{}' not resolvable/loaded — skipping", t);
        }
        return dst;
    }

    /** Raid-local → world offset for a raid level; {0,0} for any non-raid (home/lobby) target. */
    private static int[] raidOrigin(ServerLevel dst) {
        if (ModDimensions.isRaidLevel(dst.dimension())) {
            RaidMap map = RaidManager.mapForLevelPublic(dst);
            // A raid level with no mapped RaidMap falls through to {0,0}.
            if (map != null) return RaidManager.originForPublic(RaidData.get(dst), map);
        }
        return new int[]{0, 0};
    }

    /** Resolve the spawn anchor in the TARGET dim's coordinate space (origin != 0 only for a raid target). */
    private Placement resolveAnchor(ServerPlayer player, ServerLevel dst, int[] origin) {
        // A null or blank "at" behaves like "player". Surrounding spaces are ignored.
        String a = at == null ? "player" : at.trim();
        if (a.equalsIgnoreCase("player") || a.isEmpty()) {
            // Completer's live position is only meaningful when the target IS their level; into a
            // DIFFERENT dim the player pos is the source world's, so fall back to the origin.
            if (player.level() == dst) return new Placement(player.blockPosition(), false);
            // Uses y=0 and is not exact, so a raid target snaps to the litter surface. Any other
            // level keeps y=0.
            return new Placement(new BlockPos(origin[0], 0, origin[1]), false);
        }
        if (a.startsWith("npc:")) {
            // Near an already-spawned quest NPC — only meaningful on a raid target (NPCs live in raid data).
            if (ModDimensions.isRaidLevel(dst.dimension())) {
                for (QuestNpc q : RaidData.get(dst).questNpcs()) {
                    // Most NPC ids carry the prefix themselves (npc:the_supplier); a bare id
                    // (lost_scout) is named after it.
                    if (q.id().equals(a) || q.id().equals(a.substring("npc:".length()))) {
                        return new Placement(new BlockPos(q.x(), q.y(), q.z()), false);
                    }
                }
            }
            // A missing NPC anchor is only logged at debug level and falls back to the origin.
            ExfilCraft.LOGGER.debug("spawn_entity: npc anchor '{}' not found in {}", a, dst.dimension().identifier());
            return new Placement(new BlockPos(origin[0], 0, origin[1]), false);
        }
        // Needs exactly three comma-separated integers. For example, "10,64,-5" with raid origin
        // {1000,2000} gives (1010,64,1995) with y kept exact. Any other form falls back to the
        // origin.
        String[] parts = a.split(",");
        if (parts.length == 3) {
            try {
                int x = Integer.parseInt(parts[0].trim());
                int y = Integer.parseInt(parts[1].trim());
                int z = Integer.parseInt(parts[2].trim());
                // x/z are offset by the raid origin; y is taken verbatim as an exact footing.
                return new Placement(new BlockPos(origin[0] + x, y, origin[1] + z), true);
            } catch (NumberFormatException ignored) {
                // fall through to the unparseable fallback
            }
        }
        ExfilCraft.LOGGER.debug("spawn_entity: unparseable anchor '{}', using origin", a);
        return new Placement(new BlockPos(origin[0], 0, origin[1]), false);
    }

    /** Jitter around the anchor; EXACT anchors keep their y verbatim, FLOATING ones snap to the litter surface. */
    private BlockPos place(ServerLevel dst, Placement anchor, int radius) {
        int x = anchor.pos().getX(), z = anchor.pos().getZ();
        if (radius > 0) {
            // nextInt(2r+1) - r gives an offset in [-r, r]. With radius 3, that is one of seven
            // values from -3 to 3 on each axis.
            x += dst.getRandom().nextInt(radius * 2 + 1) - radius;
            z += dst.getRandom().nextInt(radius * 2 + 1) - radius;
        }
        // Exact anchors still get x/z jitter; only y is kept verbatim.
        if (anchor.exact()) return new BlockPos(x, anchor.pos().getY(), z); // anchor y IS the spawn y
        if (ModDimensions.isRaidLevel(dst.dimension())) {
            RaidMap map = RaidManager.mapForLevelPublic(dst);
            if (map != null) {
                BlockPos surf = RaidManager.litterColumnSurface(map, dst, x, z);
                // A null surface falls through and keeps the anchor's y.
                if (surf != null) return surf;
            }
        }
        return new BlockPos(x, anchor.pos().getY(), z);
    }

    private void spawnNatural(ServerLevel dst, BlockPos at) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(entity)).orElse(null);
        // An unknown or unparsable id logs a warning and spawns nothing for this iteration.
        if (type == null) { ExfilCraft.LOGGER.warn("spawn_entity: unknown entity '{}'", entity); return; }
        Entity e = type.create(dst, EntitySpawnReason.EVENT);
        if (e == null) return;
        // The +0.5 centres the entity in the block. Yaw is random in [0, 360) and pitch is level.
        e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, dst.getRandom().nextFloat() * 360f, 0f);
        // finalizeSpawn runs before addFreshEntity so the mob is set up before it joins the level.
        // Non-mob entities skip it.
        if (e instanceof Mob m) m.finalizeSpawn(dst, dst.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
        dst.addFreshEntity(e);
    }

    @Override public MapCodec<? extends QuestReward> codec() { return MAP_CODEC; }
}
