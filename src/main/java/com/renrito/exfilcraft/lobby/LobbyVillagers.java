package com.renrito.exfilcraft.lobby;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.json.LobbyTradeSet;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.item.BookIdentifier;
import com.renrito.exfilcraft.mixin.AbstractVillagerAccessor;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.mixin.VillagerAccessor;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.repair.RepairsmithManager;
import com.renrito.exfilcraft.schematic.DecipherResult;
import com.renrito.exfilcraft.schematic.Schematics;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Static helpers for lobby villagers: job-keyed vendors, built from lobby trade sets or dressed as
 * the repair vendor, and the non-trading faction officer.
 */
public final class LobbyVillagers {
    /** Practically unlimited use count, given to every offer that isn't a pure sell trade. */
    private static final int UNLIMITED_USES = 1_000_000_000;

    /** Job key for the repair vendor, which has no lobby trade set and is dressed by
     * {@link RepairsmithManager} instead. */
    public static final String REPAIRSMITH_JOB = "repairsmith";

    /** Persistent-data flag marking the faction officer. */
    public static final String FACTION_OFFICER_TAG = "exfilcraft:factionOfficer";

    /** Item id of the stronghold map; its sale is suppressed while strongholds are disabled. */
    private static final String STRONGHOLD_MAP_ID = "exfilcraft:stronghold_map";

    /** Persistent-data key holding a lobby vendor's job. */
    public static final String JOB_TAG = "exfilcraft:lobbyJob";

    /**
     * Alternate / legacy job ids normalized to canonical ones (so an old "Blacksmith" tag finds
     * the "Weaponsmith" set). {@link #normalizeJob} lowercases + strips spaces/underscores and
     * then applies this map.
     */
    private static final Map<String, String> JOB_ALIASES = Map.of(
        "blacksmith", "weaponsmith",   // legacy name for the weaponsmith set
        "weaponssmith", "weaponsmith", // misspelling -> canonical single "s"
        "smith", "weaponsmith",
        "shepard", "shepherd");        // misspelling -> canonical spelling

    /** Curated display names for jobs (raw job id is the fallback). */
    private static final Map<String, String> JOB_DISPLAY_NAMES = Map.of();

    /** Human label for a job id -- the curated name if any, otherwise the job id itself;
     * empty for a null or empty job. */
    public static String displayJob(String job) {
        if (job == null || job.isEmpty()) return "";
        return JOB_DISPLAY_NAMES.getOrDefault(job, job);
    }

    /** Canonical key for a raw job string: lowercase, strip spaces/underscores, then apply
     * {@link #JOB_ALIASES} (so {@code "Blacksmith"} -> {@code "weaponsmith"}). Returns
     * {@code null} for a null, empty, or malformed job id (any character outside
     * {@code [a-z0-9/.-]}). */
    public static @Nullable String normalizeJob(String raw) {
        if (raw == null) return null;
        // Uses Locale.ROOT so the result doesn't depend on the server locale. Spaces and
        // underscores are removed after trimming: " Black_Smith " -> "blacksmith", then the alias
        // lookup gives "weaponsmith".
        String id = raw.trim().toLowerCase(java.util.Locale.ROOT)
                .replace(" ", "").replace("_", "");
        if (id.isEmpty()) return null;
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            boolean legal = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '/' || c == '.' || c == '-';
            // Any character outside [a-z0-9/.-] rejects the whole id. This includes ':', so
            // namespaced profession ids are never valid job keys.
            if (!legal) return null;
        }
        // Aliases are looked up after stripping, so alias keys must be written lowercase with no
        // spaces or underscores.
        return JOB_ALIASES.getOrDefault(id, id);
    }

    private LobbyVillagers() {}

    /** True if the job normalizes to the repair vendor or to a job with a lobby trade set. */
    public static boolean isKnownJob(String job) {
        String id = normalizeJob(job);
        return id != null && (REPAIRSMITH_JOB.equals(id) || LobbyTradeSet.get(id) != null);
    }

    /**
     * Spawns (as {@link EntitySpawnReason#MOB_SUMMONED}) a lobby vendor for {@code rawJob} at
     * {@code pos}, facing {@code yaw}. Any existing vendor of the same job within 24 blocks is
     * removed first. Returns {@code null} if the job has no trade set (and isn't the repair
     * vendor) or the entity couldn't be created.
     */
    public static Villager spawn(ServerLevel level, BlockPos pos, String rawJob, float yaw) {
        // Canonicalize first so the stamped tag, the dedupe, and the lookup all agree; the raw
        // spelling is kept only when it doesn't normalize.
        String normalized = normalizeJob(rawJob);
        // Normalizing returns null for malformed input such as "minecraft:smith", because ':' is
        // not allowed. The raw string is then used for the lookup and the tag as-is.
        String job = normalized == null ? rawJob : normalized;

        // An unknown job is a hard no-spawn rather than a trade-less shop. The repair vendor is
        // the one exception: it has no trade set and is dressed by RepairsmithManager.
        boolean repairsmith = REPAIRSMITH_JOB.equals(job);
        LobbyTradeSet set = repairsmith ? null : LobbyTradeSet.get(job);
        if (!repairsmith && set == null) {
            ExfilCraft.LOGGER.warn("Lobby villager: no trade set '{}'", job);
            return null;
        }

        // AABB(pos) is the one-block box at pos, and inflate(24) grows each side by 24. The search
        // therefore covers a 49x49x49 block cube.
        AABB near = new AABB(pos).inflate(24);
        // Remove existing vendors whose normalized job matches, leaving other jobs alone.
        List<Villager> dups = level.getEntitiesOfClass(Villager.class, near,
                v -> job.equals(jobOf(v)));
        for (Villager v : dups) v.discard();

        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (villager == null) { ExfilCraft.LOGGER.warn("Lobby villager: failed to create villager for '{}'", job); return null; }
        // Position, facing and trades are all set before the entity is added to the level.
        placeStill(villager, pos, yaw);
        if (set != null) {
            applyTrades(villager, set);
        } else {
            RepairsmithManager.dressAsRepairsmith(villager);
        }
        // Stores the canonical key, so later jobOf reads and the dedupe above compare equal
        // strings.
        villager.getPersistentData().putString(JOB_TAG, job);
        // Persist, then strip movement so the vendor stays where it was placed.
        villager.setPersistenceRequired();
        level.addFreshEntity(villager);
        settle(villager);
        ExfilCraft.LOGGER.info("Spawned lobby '{}' merchant with {} trades at {}",
                job, villager.getOffers().size(), pos);
        return villager;
    }

    /**
     * Snaps a lobby vendor to the centre of {@code pos} with body/head yaw aligned, and
     * persists the facing under {@code exfilcraft:lobbyYaw}.
     */
    private static void placeStill(Villager villager, BlockPos pos, float yaw) {
        // The +0.5 centres the villager on the block in X and Z. Y stays at the block's bottom
        // face and pitch is 0.
        villager.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        villager.setYBodyRot(yaw);
        villager.setYHeadRot(yaw);
        // Saved facing, persisted with the entity.
        villager.getPersistentData().putFloat("exfilcraft:lobbyYaw", yaw);
    }

    /**
     * Keeps the villager standing still: removes all brain behaviors, stops any navigation
     * in progress, and zeroes its motion and movement input.
     */
    private static void settle(Villager villager) {
        villager.getBrain().removeAllBehaviors();
        villager.getNavigation().stop();  // drop any in-flight path
        villager.setDeltaMovement(Vec3.ZERO);
        villager.setXxa(0f);
        villager.setZza(0f);
    }

    /** The vendor job tag off an existing villager ("" if it's not a lobby vendor). Normalized
     * on read so a save still storing the legacy "Blacksmith" resolves to the "Weaponsmith"
     * set. */
    public static String jobOf(Villager v) {
        // A missing tag reads as "", which normalizes to null and is reported as "".
        String job = normalizeJob(v.getPersistentData().getStringOr(JOB_TAG, ""));
        return job == null ? "" : job;
    }

    /** True for the faction officer stamped by {@link #spawnFactionOfficer}. */
    public static boolean isFactionOfficer(Villager v) {
        // Villagers without the flag read as false.
        return v.getPersistentData().getBooleanOr(FACTION_OFFICER_TAG, false);
    }

    /**
     * Hides the officer's nameplate and, unless it is already a cartographer, re-stamps it as
     * a level-1 plains cartographer.
     */
    public static void ensureFactionOfficerLook(Villager v) {
        if (v.isCustomNameVisible()) v.setCustomNameVisible(false);
        // An unbound profession holder gives "", which is treated as not a cartographer.
        String cur = v.getVillagerData().profession().unwrapKey()
                .map(k -> k.identifier().toString()).orElse("");
        // An existing cartographer keeps its current type and level; only other professions are
        // re-stamped.
        if ("minecraft:cartographer".equals(cur)) return;
        v.setVillagerData(new VillagerData(
                resolveType("minecraft:plains"),
                resolveProfession("minecraft:cartographer"), 1));
    }

    /**
     * Spawns the Faction Officer: a persistent, invulnerable plains cartographer with no
     * offers, named "Faction Officer" with its nameplate hidden, facing {@code yaw}.
     */
    public static Villager spawnFactionOfficer(ServerLevel level, BlockPos pos, float yaw) {
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (villager == null) {
            ExfilCraft.LOGGER.warn("Faction Officer: failed to create villager");
            return null;
        }
        placeStill(villager, pos, yaw);
        // The tag is set before the entity is added, so the flag is saved from the first save
        // onward.
        villager.getPersistentData().putBoolean(FACTION_OFFICER_TAG, true);
        villager.setVillagerData(new VillagerData(
                resolveType("minecraft:plains"), resolveProfession("minecraft:cartographer"), 1));
        // No offers -- the officer doesn't trade.
        ((AbstractVillagerAccessor) villager).exfilcraft$setOffers(new MerchantOffers());
        ((VillagerAccessor) villager).exfilcraft$setIncreaseProfessionLevelOnUpdate(false);
        villager.setCustomName(Component.literal("Faction Officer"));
        villager.setCustomNameVisible(false);
        villager.setInvulnerable(true);
        villager.setPersistenceRequired();
        level.addFreshEntity(villager);
        settle(villager);
        ExfilCraft.LOGGER.info("Spawned Faction Officer at {} (yaw {})", pos, yaw);
        return villager;
    }

    /**
     * Replaces the villager's offers wholesale with those built from the set, and makes it
     * invulnerable. Calling this again rebuilds the offers from scratch.
     */
    private static void applyTrades(Villager villager, LobbyTradeSet set) {
        // Resolve type/profession/level and set one consistent VillagerData (level clamped to 1..5).
        Holder<VillagerProfession> profession = resolveProfession(set.profession());
        Holder<VillagerType> type = resolveType(set.biome());
        // The level is clamped to 1..5: 0 -> 1, 7 -> 5.
        int villagerLevel = Math.max(1, Math.min(5, set.level()));
        villager.setVillagerData(new VillagerData(type, profession, villagerLevel));

        MerchantOffers offers = new MerchantOffers();
        for (LobbyTradeSet.Trade trade : set.trades()) {
            // Suppressed entries are dropped before conversion. The config is only read here, so
            // toggling strongholds affects a vendor only after its trades are applied again.
            if (isSuppressedSell(trade)) continue;
            MerchantOffer offer = toOffer(trade);
            // toOffer logs its own skips; a null offer is just left out, so the vendor may end up
            // with fewer trades than declared, possibly none.
            if (offer != null) offers.add(offer);
        }
        ((AbstractVillagerAccessor) villager).exfilcraft$setOffers(offers);
        // Keep the vendor from levelling up and rerolling these offers.
        ((VillagerAccessor) villager).exfilcraft$setIncreaseProfessionLevelOnUpdate(false);
        villager.setInvulnerable(true);
    }

    /**
     * Re-applies trades by job tag, falling back to the villager's profession id when the
     * tag is missing or has no trade set.
     */
    public static void reapplyByProfession(Villager villager) {
        String job = jobOf(villager);
        LobbyTradeSet set = job.isEmpty() ? null : LobbyTradeSet.get(job);
        if (set == null) {
            ResourceKey<VillagerProfession> key = villager.getVillagerData().profession()
                    .unwrapKey().orElse(null);
            if (key == null) return;
            // The fallback matches by full profession id, e.g. "minecraft:weaponsmith".
            set = LobbyTradeSet.byProfession(key.identifier().toString());
        }
        // If neither lookup finds a set, the villager's existing data and offers stay unchanged.
        if (set != null) applyTrades(villager, set);
    }

    /**
     * Trade entries suppressed by config gates -- the stronghold map while strongholds are
     * disabled. The config is read each time trades are applied.
     */
    private static boolean isSuppressedSell(LobbyTradeSet.Trade trade) {
        // Only the result item is checked; a stronghold map used as a cost is never suppressed.
        return trade.sell() != null
                && STRONGHOLD_MAP_ID.equals(trade.sell().item())
                && !ExfilCraftConfig.STRONGHOLD_ENABLED.get();
    }

    /**
     * True for a pure sell trade: the result is emeralds and the first cost (if any) is not
     * emeralds. Such trades keep their declared use cap instead of being unlimited.
     */
    static boolean isSellTrade(LobbyTradeSet.Trade trade) {
        // For example, 10 wheat -> 1 emerald is a sell trade, while 5 emeralds -> 1 emerald is
        // not. An emerald result with no cost counts as a sell, but toOffer rejects it anyway.
        return trade.sell() != null
                && "minecraft:emerald".equals(trade.sell().item())
                && (trade.buy() == null || trade.buy().isEmpty()
                    || !"minecraft:emerald".equals(trade.buy().get(0).item()));
    }

    private static MerchantOffer toOffer(LobbyTradeSet.Trade trade) {
        if (trade.buy() == null || trade.buy().isEmpty()) return null; // a trade needs a cost
        ItemCost costA = toCost(trade.buy().get(0));
        if (costA == null) { ExfilCraft.LOGGER.warn("Lobby trade SKIP: bad buy {}", trade.buy().get(0).item()); return null; }
        // A bad second cost does not drop the trade: it becomes an empty Optional and the offer
        // keeps only the first cost. A bad first cost skips the whole trade.
        Optional<ItemCost> costB = trade.buy().size() > 1
                ? Optional.ofNullable(toCost(trade.buy().get(1)))
                : Optional.empty();
        ItemStack result = toStack(trade.sell());
        if (result == null) { ExfilCraft.LOGGER.warn("Lobby trade SKIP: bad sell {}", trade.sell() == null ? "null" : trade.sell().item()); return null; }
        // Book trades stamp the identify level (and optional category) onto the result.
        if (trade.identifyLevel() > 0) {
            result.set(ModDataComponents.IDENTIFY_LEVEL.get(), trade.identifyLevel());
            if (trade.identifyCategory() != null && !trade.identifyCategory().isEmpty()) {
                result.set(ModDataComponents.IDENTIFY_CATEGORY.get(), trade.identifyCategory());
            }
            // Name coloured by the tier for the identify level.
            result.set(DataComponents.ITEM_NAME, Component.literal("Identified Book")
                    .withStyle(Schematics.colourOf(BookIdentifier.tierForLevel(trade.identifyLevel()))));
        }
        // Deciphered stamp; an unknown category skips the whole trade.
        if (trade.decipherTier() > 0 && !trade.decipherCategory().isEmpty()) {
            try {
                DecipherResult.stamp(result,
                        BenchScope.valueOf(trade.decipherCategory()),
                        trade.decipherTier());
            } catch (IllegalArgumentException e) {
                // Dropping the trade here also discards any identify stamp already applied to the
                // result.
                ExfilCraft.LOGGER.warn("Lobby trade SKIP: unknown decipherCategory {}", trade.decipherCategory());
                return null;
            }
        }
        // Pure sell trades keep their declared cap (at least 1); everything else is unlimited.
        int maxUses = isSellTrade(trade) ? Math.max(1, trade.maxUses()) : UNLIMITED_USES;
        // The arguments are 0 trade XP and a price multiplier of 0, which keeps demand and
        // reputation from shifting the cost away from the declared count.
        MerchantOffer offer = new MerchantOffer(costA, costB, result, maxUses, 0, 0f);
        // No vanilla trade XP.
        ((MerchantOfferAccessor) offer).exfilcraft$setRewardExp(false);
        return offer;
    }

    private static ItemCost toCost(LobbyTradeSet.Stack stack) {
        Item item = resolveItem(stack.item());
        if (item == null) return null;
        // A count of 0 or less becomes 1.
        ItemCost cost = new ItemCost(item, Math.max(1, stack.count()));
        // Schematic costs additionally require matching category and tier components.
        if (stack.schematicTier() > 0 && !stack.schematicCategory().isEmpty()) {
            cost = cost.withComponents(b -> b
                    .expect(ModDataComponents.SCHEMATIC_CATEGORY.get(), stack.schematicCategory())
                    .expect(ModDataComponents.SCHEMATIC_TIER.get(), stack.schematicTier()));
        }
        return cost;
    }

    private static ItemStack toStack(LobbyTradeSet.Stack stack) {
        if (stack == null) return null;
        Item item = resolveItem(stack.item());
        if (item == null) return null;
        // A count of 0 or less becomes 1.
        ItemStack result = new ItemStack(item, Math.max(1, stack.count()));
        if (stack.potion() != null && !stack.potion().isEmpty()) {
            // tryParse gives null for a malformed id. An unknown potion only logs, and the plain
            // item is still sold.
            Identifier pid = Identifier.tryParse(stack.potion());
            var potion = pid == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<net.minecraft.world.item.alchemy.Potion>>empty()
                    : BuiltInRegistries.POTION.get(pid);
            if (potion.isPresent()) {
                result.set(DataComponents.POTION_CONTENTS,
                        new net.minecraft.world.item.alchemy.PotionContents(potion.get()));
            } else {
                ExfilCraft.LOGGER.warn("Lobby trade: unknown potion '{}'", stack.potion());
            }
        }
        return result;
    }

    /**
     * Dresses a villager as the given job: a plains villager with the job's profession and
     * level (a level-2 weaponsmith for the repair vendor), frozen against levelling up.
     * Jobs without a trade set are left untouched.
     */
    public static void dressAsJob(Villager v, String job) {
        // The job is used as given, not normalized, so callers must pass the canonical key (e.g.
        // "weaponsmith", not "Blacksmith"). Otherwise the trade-set lookup misses and the villager
        // is left untouched.
        Holder<VillagerType> type = resolveType("minecraft:plains");
        if (REPAIRSMITH_JOB.equals(job)) {
            v.setVillagerData(new VillagerData(type, resolveProfession("minecraft:weaponsmith"), 2));
        } else {
            LobbyTradeSet set = LobbyTradeSet.get(job);
            // An unknown job returns before the level-up freeze below, so the villager keeps its
            // vanilla levelling.
            if (set == null) return;
            int villagerLevel = Math.max(1, Math.min(5, set.level()));
            v.setVillagerData(new VillagerData(type, resolveProfession(set.profession()), villagerLevel));
        }
        ((VillagerAccessor) v).exfilcraft$setIncreaseProfessionLevelOnUpdate(false);
    }

    private static Item resolveItem(String id) {
        Identifier location = Identifier.tryParse(id);
        // A malformed or unregistered id yields null, which makes the calling trade get skipped.
        return location == null ? null : BuiltInRegistries.ITEM.getOptional(location).orElse(null);
    }

    private static Holder<VillagerProfession> resolveProfession(String id) {
        Identifier location = Identifier.tryParse(id);
        var holder = location == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<VillagerProfession>>empty()
                : BuiltInRegistries.VILLAGER_PROFESSION.get(location);
        if (holder.isEmpty()) {
            ExfilCraft.LOGGER.warn("Lobby villager: unknown profession '{}', using default", id);
            // Falls back to the "none" profession instead of failing the spawn.
            return BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE);
        }
        return holder.get();
    }

    private static Holder<VillagerType> resolveType(String id) {
        Identifier location = Identifier.tryParse(id);
        var holder = location == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<VillagerType>>empty()
                : BuiltInRegistries.VILLAGER_TYPE.get(location);
        if (holder.isEmpty()) {
            ExfilCraft.LOGGER.warn("Lobby villager: unknown villager type '{}', using default", id);
            // Falls back to plains instead of failing the spawn.
            return BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS);
        }
        return holder.get();
    }
}
