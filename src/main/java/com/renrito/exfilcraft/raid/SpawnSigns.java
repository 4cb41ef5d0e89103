package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.RewardAnchorBlockEntity;
import com.renrito.exfilcraft.block.RewardChestBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Mob dressing read off the build itself: signs placed in a structure name
 * what should stand there.
 *
 * <p>A spawn sign names the mob: {@code spawn} on the first line, the mob
 * on the second, how many on the third ({@code 1} or {@code 0-2} — a range
 * is rolled once for the whole site). The shorthand form puts the mob on
 * the first line and the count on the second.
 *
 * <p>Signs reading {@code npc}, {@code contract} or {@code reward} on the
 * first line are markers of their own and are handled separately.
 *
 * <p>A consumed sign is replaced with air, so a second sweep over the same
 * box does not spawn its mobs again.
 */
public final class SpawnSigns {

    private static final String KEYWORD = "spawn";
    /** Mod-row villager slot marker. */
    private static final String NPC_KEYWORD = "npc";
    /** Contract site claim: {@code contract} / contract id. */
    private static final String CONTRACT_KEYWORD = "contract";
    /** Reward marker: {@code reward} / reward kind. */
    private static final String REWARD_KEYWORD = "reward";

    /**
     * This is the most mobs a single sign can place.
     */
    private static final int MAX_COUNT = 24;
    /** How far below the sign to look for the floor to stand on. */
    private static final int FLOOR_SEARCH = 4;
    /** Scatter attempts before falling back to the base position. */
    private static final int SCATTER_TRIES = 8;

    private SpawnSigns() {}

    /**
     * A null type means the name did not resolve. rawName and rawCount keep the sign's text for
     * logging and the count roll.
     */
    private record Marker(@Nullable EntityType<?> type, String rawName, String rawCount) {}

    /**
     * Reads, clears, and spawns every spawn sign inside {@code box}, and
     * hands npc, contract and reward markers to their own handlers. Returns
     * the number of mobs placed — villager slots, contract claims and reward
     * markers are not in the count.
     */
    public static int apply(ServerLevel level, BoundingBox box) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int spawned = 0;
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (!(level.getBlockState(m).getBlock() instanceof SignBlock)) continue;
                    if (!(level.getBlockEntity(m) instanceof SignBlockEntity sign)) continue;

                    // A mod-row slot (line one says "npc") is a villager, not a
                    // wall mob: claimed here so RaidVillagers owns it.
                    if (claimNpcSlot(level, sign, m)) continue;

                    // A contract-site claim rides the same sweep.
                    if (claimContractSite(level, sign, m)) continue;

                    // So does a reward marker.
                    if (claimRewardAnchor(level, sign, m)) continue;

                    // The npc, contract and reward checks run first, so those words never reach
                    // the mob-name shorthand.
                    Marker mark = parse(sign);
                    if (mark == null) continue;

                    // An unresolved keyword sign is left standing and not counted.
                    if (mark.type() == null) {
                        ExfilCraft.LOGGER.warn("Spawn sign at {},{},{} names an unknown mob '{}' — nothing spawned, sign left in place so it can be found and fixed",
                            x, y, z, mark.rawName());
                        // Deliberately left standing, and not counted.
                        continue;
                    }

                    // m is reused for every block of the sweep, so the position is copied before
                    // it is kept past this iteration.
                    BlockPos at = m.immutable();
                    int want = count(mark.rawCount(), level.getRandom(), at, mark.rawName());
                    // The sign is cleared before spawning so its own block counts as empty, which
                    // lets floorNear use the sign's spot as the pad. It is cleared even when
                    // nothing can be placed, so a later sweep over the same box never spawns this
                    // sign again.
                    level.setBlock(m, Blocks.AIR.defaultBlockState(), 3);
                    int made = spawnAll(level, at, mark.type(), want);
                    spawned += made;
                    if (made < want) {
                        ExfilCraft.LOGGER.info("Spawn sign at {},{},{}: placed {}/{} {} (no room for the rest)",
                            x, y, z, made, want, mark.rawName());
                    }
                }
            }
        }
        return spawned;
    }

    /**
     * A sign reading {@code npc} assigns that mod-row slot: line two the
     * role, line three the quest, line four the theme. The sign is removed
     * only when {@link RaidVillagers#claimAnchor} accepts the slot.
     *
     * @return true when {@code sign} is a slot marker (the caller leaves it
     *         alone either way)
     */
    private static boolean claimNpcSlot(ServerLevel level, SignBlockEntity sign, BlockPos.MutableBlockPos m) {
        if (!NPC_KEYWORD.equalsIgnoreCase(
                sign.getFrontText().getMessage(0, false).getString().trim())) return false;
        String profession = sign.getFrontText().getMessage(1, false).getString().trim();
        String quest = sign.getFrontText().getMessage(2, false).getString().trim();
        String theme = sign.getFrontText().getMessage(3, false).getString().trim();
        BlockPos at = m.immutable();
        // If the slot is rejected, the sign stays in place, and it still counts as handled so
        // parse never sees it.
        if (RaidVillagers.claimAnchor(level, at, profession, quest, theme)) {
            level.setBlock(m, Blocks.AIR.defaultBlockState(), 3);
        }
        return true;
    }

    /**
     * A sign reading {@code contract} claims that spot as a contract site:
     * line two the contract id ({@link ContractSite}). The site is recorded
     * before the sign is swept. Only the Overworld raid takes a claim; an
     * unknown id, another map or a missing floor is logged and the sign is
     * left in place.
     *
     * @return true when {@code sign} is a contract marker (the caller leaves
     *         it alone either way)
     */
    private static boolean claimContractSite(ServerLevel level, SignBlockEntity sign, BlockPos.MutableBlockPos m) {
        if (!CONTRACT_KEYWORD.equalsIgnoreCase(
                sign.getFrontText().getMessage(0, false).getString().trim())) return false;
        String raw = sign.getFrontText().getMessage(1, false).getString().trim();
        BlockPos at = m.immutable();
        String kind = ContractSite.kindOf(raw);
        if (kind == null) {
            ExfilCraft.LOGGER.warn("contract sign at {},{},{} names an unknown contract '{}' — nothing claimed, sign left in place so it can be found and fixed",
                at.getX(), at.getY(), at.getZ(), raw);
            return true;
        }
        RaidMap map = RaidManager.mapForLevelPublic(level);
        if (map == null || !map.overworldContent()) {
            ExfilCraft.LOGGER.warn("contract sign at {},{},{} ('{}') is not in the Overworld raid — nothing claimed, sign left in place (contracts only run there)",
                at.getX(), at.getY(), at.getZ(), kind);
            return true;
        }
        // The site is recorded on the floor at or below the sign.
        BlockPos floor = floorUnderMarker(level, at);
        if (floor == null) {
            ExfilCraft.LOGGER.warn("contract sign at {},{},{} ('{}') has no standable floor under it — nothing claimed, sign left in place",
                at.getX(), at.getY(), at.getZ(), kind);
            return true;
        }
        // The claim is recorded before the sign is cleared. Every failure above leaves the sign
        // standing.
        ContractSiteData.get(level).claim(new ContractSite(floor.getX(), floor.getY(), floor.getZ(), kind));
        level.setBlock(m, Blocks.AIR.defaultBlockState(), 3);
        return true;
    }

    /**
     * A sign reading {@code reward} marks a reward spot: line two the kind.
     * Catacomb kinds become a tomb reward chest in place of the sign;
     * {@code stronghold} becomes a reward anchor carrying its kind. Anything
     * else is logged and the sign is left in place.
     *
     * @return true when {@code sign} is a reward marker (the caller leaves
     *         it alone either way)
     */
    private static boolean claimRewardAnchor(ServerLevel level, SignBlockEntity sign, BlockPos.MutableBlockPos m) {
        if (!REWARD_KEYWORD.equalsIgnoreCase(
                sign.getFrontText().getMessage(0, false).getString().trim())) return false;
        // The kind is lowercased here, so the anchor always stores the lowercase form.
        String raw = sign.getFrontText().getMessage(1, false).getString().trim().toLowerCase(Locale.ROOT);
        BlockPos at = m.immutable();
        boolean catacombs = "catacombs_cache".equals(raw) || "barrow_hoard".equals(raw);
        if (!catacombs && !"stronghold".equals(raw)) {
            ExfilCraft.LOGGER.warn("reward sign at {},{},{} names an unknown reward '{}' — no anchor placed, sign left in place so it can be found and fixed",
                at.getX(), at.getY(), at.getZ(), raw);
            return true;
        }
        if (catacombs) {
            // The sign is cleared before the chest is placed at the same position.
            level.setBlock(m, Blocks.AIR.defaultBlockState(), 3);
            RewardChestBlock.place(level, at, "exfilcraft:chests/tomb_reward", Direction.SOUTH, false);
            return true;
        }
        level.setBlock(m, ModBlocks.REWARD_ANCHOR.get().defaultBlockState(), 3);
        // The kind can only be set once the anchor block has created its block entity.
        if (level.getBlockEntity(at) instanceof RewardAnchorBlockEntity anchor) {
            anchor.setKind(raw);
        } else {
            ExfilCraft.LOGGER.warn("reward anchor at {},{},{} ('{}') has no block entity — the reward will never be found",
                at.getX(), at.getY(), at.getZ(), raw);
        }
        return true;
    }

    /**
     * Reads the four front lines: either the {@code spawn} keyword form or
     * the shorthand of a known mob followed by a readable count.
     */
    private static @Nullable Marker parse(SignBlockEntity sign) {
        // Front text only; the back of the sign is never read.
        String[] line = new String[4];
        for (int i = 0; i < 4; i++) {
            line[i] = sign.getFrontText().getMessage(i, false).getString().trim();
        }

        // Explicit keyword first — anything may follow it.
        if (KEYWORD.equalsIgnoreCase(line[0])) {
            return new Marker(resolve(line[1]), line[1], line[2]);
        }
        // Shorthand: the name parses on its own and the next line is a count.
        EntityType<?> type = resolve(line[0]);
        // In shorthand, an unreadable count means the sign is not a marker at all and is left
        // untouched. The keyword form instead falls back to 1 with a warning.
        if (type != null && parseCount(line[1]) != null) {
            return new Marker(type, line[0], line[1]);
        }
        return null;
    }

    /** Bare names lose a trailing s ('zombies', 'exfil_raiders') — a wall is allowed to read like a list. */
    private static @Nullable EntityType<?> resolve(@Nullable String raw) {
        if (raw == null) return null;
        // Spaces become underscores, so cave spider reads as cave_spider.
        String s = raw.toLowerCase(java.util.Locale.ROOT).trim().replace(' ', '_');
        if (s.isEmpty()) return null;

        // A written-in-full id goes to exactly one type, with no plural fallback.
        if (s.indexOf(':') >= 0) return byId(s);

        EntityType<?> t = bare(s);
        // The plural is forgiven: retry without the trailing s.
        if (t == null && s.length() > 1 && s.endsWith("s")) {
            // The length check stops a lone s from becoming an empty name. For example, zombies
            // retries as zombie.
            t = bare(s.substring(0, s.length() - 1));
        }
        return t;
    }

    /**
     * Looks a bare name up in the vanilla and ExfilCraft namespaces. When
     * both have it, vanilla wins and the clash is logged; an ExfilCraft mob
     * can be named in full instead.
     */
    private static @Nullable EntityType<?> bare(String s) {
        EntityType<?> vanilla = byId("minecraft:" + s);
        EntityType<?> ours = byId("exfilcraft:" + s);
        if (vanilla != null && ours != null) {
            // Both exist and we guessed: say so, where the sign can be found.
            ExfilCraft.LOGGER.warn("Spawn sign name '{}' matches BOTH a vanilla mob and an ExfilCraft one — spawning the vanilla one. Write '{}:{}' in full to mean ours.",
                s, "exfilcraft", s);
        }
        // On a clash the vanilla type is returned, so an ExfilCraft mob sharing a vanilla name
        // needs its full id.
        return vanilla != null ? vanilla : ours;
    }

    private static @Nullable EntityType<?> byId(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(id)).orElse(null);
    }

    /** {@code n} or {@code lo-hi}, both inclusive; blank means 1; anything else is unreadable. */
    private static @Nullable int[] parseCount(@Nullable String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        // A blank count is 1. Because of this, a sign whose only text is a known mob name passes
        // the shorthand test and spawns one of it.
        if (s.isEmpty()) return new int[] {1, 1};
        int dash = s.indexOf('-');
        try {
            // Requiring dash > 0 means a leading minus reads as one negative number rather than a
            // range. So -3 parses as -3 and count() turns it into 0.
            if (dash > 0) {
                int lo = Integer.parseInt(s.substring(0, dash).trim());
                int hi = Integer.parseInt(s.substring(dash + 1).trim());
                // Reversed bounds are accepted: 5-2 reads as 2 to 5.
                return new int[] {Math.min(lo, hi), Math.max(lo, hi)};
            }
            int n = Integer.parseInt(s);
            return new int[] {n, n};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One roll per site, capped at {@link #MAX_COUNT}; an unreadable count means 1. */
    private static int count(String raw, RandomSource rng, BlockPos at, String name) {
        int[] range = parseCount(raw);
        if (range == null) {
            ExfilCraft.LOGGER.warn("Spawn sign at {},{},{} ('{}') has an unreadable count '{}' — treating it as 1",
                at.getX(), at.getY(), at.getZ(), name, raw);
            return 1;
        }
        int lo = Math.max(0, range[0]);
        int hi = Math.max(0, range[1]);
        // A range is rolled once for the whole sign. For example, 0-2 gives lo 0 and hi 2, so
        // nextInt(3) adds 0, 1 or 2. Negative bounds were already raised to 0 above, and an equal
        // pair skips the roll.
        int n = hi > lo ? lo + rng.nextInt(hi - lo + 1) : lo;
        // The cap applies after the roll. For example, 10-40 could roll 30 and then be cut to 24.
        if (n > MAX_COUNT) {
            ExfilCraft.LOGGER.warn("Spawn sign at {},{},{} ('{}') asked for {} — capped at {}",
                at.getX(), at.getY(), at.getZ(), name, n, MAX_COUNT);
            n = MAX_COUNT;
        }
        return n;
    }

    /** Spawns up to {@code want} mobs around the floor near the sign and returns how many were placed. */
    private static int spawnAll(ServerLevel level, BlockPos sign, EntityType<?> type, int want) {
        BlockPos base = floorNear(level, sign);
        // With no floor within reach, nothing spawns, even though the sign is already gone.
        if (base == null) return 0;
        int made = 0;
        for (int i = 0; i < want; i++) {
            // The first mob takes the exact pad; the rest scatter a step so
            // a clump does not overlap.
            BlockPos at = i == 0 ? base : scatter(level, base);
            if (spawnOne(level, at, type)) made++;
        }
        return made;
    }

    /**
     * Contract placement: the first floor from the sign's own block down to
     * {@link #FLOOR_SEARCH} below it. Unlike {@link #floorNear}, the sign's
     * block counts as free space.
     */
    private static @Nullable BlockPos floorUnderMarker(ServerLevel level, BlockPos sign) {
        // This checks five heights, from the sign's block down to four below it.
        for (int dy = 0; dy >= -FLOOR_SEARCH; dy--) {
            BlockPos p = sign.offset(0, dy, 0);
            // The sign has not been swept yet, so test as if it were already gone.
            boolean here = p.equals(sign) || level.isEmptyBlock(p);
            boolean above = p.above().equals(sign) || level.isEmptyBlock(p.above());
            if (here && above && !level.isEmptyBlock(p.below())) return p;
        }
        return null;
    }

    /** The first standable spot from one block above the sign down to {@link #FLOOR_SEARCH} below it. */
    private static @Nullable BlockPos floorNear(ServerLevel level, BlockPos sign) {
        // This checks six heights, from one above the sign down to four below it. At this point
        // the sign's block is already air.
        for (int dy = 1; dy >= -FLOOR_SEARCH; dy--) {
            BlockPos p = sign.offset(0, dy, 0);
            if (standable(level, p)) return p;
        }
        return null;
    }

    private static boolean standable(ServerLevel level, BlockPos p) {
        return level.isEmptyBlock(p) && level.isEmptyBlock(p.above()) && !level.isEmptyBlock(p.below());
    }

    private static BlockPos scatter(ServerLevel level, BlockPos base) {
        RandomSource rng = level.getRandom();
        for (int i = 0; i < SCATTER_TRIES; i++) {
            // Each scatter offset is -1, 0 or 1 on x and z at the same height, so the base itself
            // can come up again.
            BlockPos p = base.offset(rng.nextInt(3) - 1, 0, rng.nextInt(3) - 1);
            if (standable(level, p)) return p;
        }
        // After eight misses the mob shares the base block.
        return base;
    }

    /** @return true when the mob was added to the world */
    private static boolean spawnOne(ServerLevel level, BlockPos at, EntityType<?> type) {
        Entity e = type.create(level, EntitySpawnReason.STRUCTURE);
        if (e == null) return false;

        // The mob is centred in the block with a random facing. The facing is set before
        // finalizeSpawn runs.
        e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        if (e instanceof Mob mob) {
            // Spawn data is passed as null, so finalizeSpawn starts from fresh defaults for this
            // mob.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.STRUCTURE, null);
            // A built garrison does not despawn.
            mob.setPersistenceRequired();
        }
        // A mob the level refuses is not counted, and its passengers are not added either.
        if (!level.addFreshEntity(e)) return false;
        // Passengers created with the mob are added too.
        for (Entity rider : e.getPassengers()) level.addFreshEntityWithPassengers(rider);
        return true;
    }
}
