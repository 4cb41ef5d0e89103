package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.mixin.AbstractVillagerAccessor;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Schematics;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * The Archeologist: a single invulnerable {@link WanderingTrader} per raid
 * level. It sells sealed schematics and unidentified books for artifacts and
 * buys fossils for emeralds.
 */
public final class ArcheologistManager {

    public static final String TAG = "exfilcraft_archeologist";
    public static final String DISPLAY_NAME = "Archeologist";

    private ArcheologistManager() {}

    /** Radius (chunks) of the ticket held around the trader's chunk. */
    private static final int TICKET_RADIUS = 4;

    /** Uses on a sealed-equipment offer — one purchase only. */
    private static final int SEALED_USES = 1;
    /** Uses on a fossil offer. */
    private static final int FOSSIL_USES = 10;
    /** Emeralds paid per fossil. */
    private static final Map<String, Integer> FOSSIL_PRICES = Map.of(
            "guardian_fossil",  24,
            "wolf_fossil",      20,
            "creeper_fossil",   18,
            "villager_fossil",  16,
            "sheep_fossil",     16,
            "ocelot_fossil",    14,
            "chicken_fossil",   12
    );

    /** Sealed-schematic categories offered. */
    private static final BenchScope[] CATEGORIES = {BenchScope.WEAPON, BenchScope.TOOL,
            BenchScope.ARMOR, BenchScope.BOW};

    private record State(UUID uuid, ChunkPos chunk) {}

    /**
     * Keyed by dimension, so each raid level tracks at most one trader.
     */
    private static final Map<ResourceKey<Level>, State> STATE = new ConcurrentHashMap<>();

    /** Drops all tracked in-memory state. */
    public static void clearAll() {
        STATE.clear();
    }

    /** Forgets the tracked trader for this level. */
    public static void clear(ServerLevel raid) {
        STATE.remove(raid.dimension());
    }

    /** Per-tick upkeep: keeps one tagged trader alive and persistent, and
     *  spawns a new one when none exists and players are present. */
    public static void tick(ServerLevel raid, RaidMap map) {
        // While disabled, nothing runs: an existing trader and its ticket are left as they are.
        if (!ExfilCraftConfig.ARCHEOLOGIST_ENABLED.get()) return;
        if (!map.overworldContent()) return;
        // Find every tagged trader, keep one, and discard the rest.
        List<? extends WanderingTrader> existing = raid.getEntities(
                EntityTypeTest.forClass(WanderingTrader.class),
                t -> t.isAlive() && t.entityTags().contains(TAG));
        // The first tagged trader found is kept and any extras are discarded.
        WanderingTrader keep = null;
        for (WanderingTrader t : existing) {
            if (keep == null) keep = t;
            else t.discard();
        }
        State st = STATE.get(raid.dimension());
        // The tag scan only sees loaded entities, so the tracked UUID is tried next.
        if (keep == null && st != null) {
            if (raid.getEntity(st.uuid()) instanceof WanderingTrader live && live.isAlive()) {
                keep = live;
            } else {
                // The trader is gone: drop its ticket and state, then fall through so a
                // replacement can spawn this same tick.
                release(raid, st);
                STATE.remove(raid.dimension());
            }
        }
        if (keep != null) {
            // Keeps the wandering trader from timing out and despawning.
            keep.setDespawnDelay(Integer.MAX_VALUE);
            keep.setPersistenceRequired();
            RoamerAi.ensureCalm(keep);
            ChunkPos cp = keep.chunkPosition();
            STATE.put(raid.dimension(), new State(keep.getUUID(), cp));
            holdTicket(raid, cp); // re-held each tick at the trader's current chunk
            return;
        }
        // Only spawn a new trader while someone is playing.
        if (raid.players().isEmpty()) return;
        spawn(raid);
    }

    /** Live position of a level's archeologist, or {@code null} if absent. */
    public static BlockPos archeologistPos(ServerLevel raid) {
        State st = STATE.get(raid.dimension());
        if (st == null) return null;
        // Null while the entity is unloaded or dead, even if state is still tracked.
        return raid.getEntity(st.uuid()) instanceof WanderingTrader t && t.isAlive()
                ? t.blockPosition() : null;
    }

    // --- spawn --------------------------------------------------------------

    private static void spawn(ServerLevel raid) {
        // Spawn at a deploy target picked by RaidManager.
        RandomSource rng = raid.getRandom();
        BlockPos target = RaidManager.pickDeployTarget(raid);
        int sx = target.getX();
        int sy = target.getY();
        int sz = target.getZ();
        // Loads the chunk before the entity is created and added there.
        raid.getChunk(sx >> 4, sz >> 4); // load the spawn chunk

        WanderingTrader t = EntityTypes.WANDERING_TRADER.create(raid, EntitySpawnReason.EVENT);
        // create can return null. Nothing is tracked in that case, and the next tick tries again.
        if (t == null) return;
        t.snapTo(sx + 0.5, sy, sz + 0.5, rng.nextFloat() * 360f, 0.0F);
        t.setDespawnDelay(Integer.MAX_VALUE);
        t.setPersistenceRequired();
        t.setInvulnerable(true);
        t.addTag(TAG);
        t.setCustomName(Component.literal(DISPLAY_NAME));
        t.setCustomNameVisible(false);
        ((AbstractVillagerAccessor) t).exfilcraft$setOffers(buildOffers(raid));
        RoamerAi.ensureCalm(t);
        raid.addFreshEntity(t);
        ChunkPos cp = new ChunkPos(sx >> 4, sz >> 4);
        holdTicket(raid, cp);
        STATE.put(raid.dimension(), new State(t.getUUID(), cp));
        ExfilCraft.LOGGER.info("Archeologist spawned at {},{},{} in {}",
                sx, sy, sz, raid.dimension().identifier());
    }

    // --- trade pool ----------------------------------------------------------

    /**
     * The trader's stock: sealed schematics and unidentified books priced in
     * artifacts, plus fossils bought for emeralds.
     */
    private static MerchantOffers buildOffers(ServerLevel raid) {
        MerchantOffers offers = new MerchantOffers();
        Item artifact = ModArcheologyItems.ARTIFACT.get();

        // Sealed schematics for each decipherable tier 1-3, costing one
        // artifact per tier.
        for (BenchScope scope : CATEGORIES) {
            for (int tier = 1; tier <= 3; tier++) {
                // Tiers that cannot be deciphered are skipped, so the number of offers varies.
                if (!Schematics.canDecipher(scope, tier)) continue;
                // The price equals the tier. For example, a tier-2 schematic costs 2 artifacts.
                offers.add(artifactOffer(tier, Schematics.sealed(scope, tier), SEALED_USES));
            }
        }

        // Unidentified books, costing one to three artifacts.
        offers.add(artifactOffer(1, new ItemStack(ModItems.UNIDENTIFIED_BOOK_1.get()), SEALED_USES));
        offers.add(artifactOffer(2, new ItemStack(ModItems.UNIDENTIFIED_BOOK_2.get()), SEALED_USES));
        offers.add(artifactOffer(3, new ItemStack(ModItems.UNIDENTIFIED_BOOK_3.get()), SEALED_USES));

        // Fossils sell for emeralds (FOSSIL_PRICES); missing items are skipped.
        FOSSIL_PRICES.forEach((id, emeralds) -> {
            Item fossil = BuiltInRegistries.ITEM.getValue(
                    Identifier.fromNamespaceAndPath("exfilcraft", id));
            // An unregistered id resolves to air, which is skipped.
            if (fossil == null || fossil == Items.AIR) return;
            offers.add(noXp(new MerchantOffer(
                    new ItemCost(fossil, 1),
                    Optional.empty(),
                    new ItemStack(Items.EMERALD, emeralds),
                    FOSSIL_USES, 0, 0.0F)));
        });
        return offers;
    }

    /** One offer: {@code artifacts} artifacts for {@code result}. */
    private static MerchantOffer artifactOffer(int artifacts, ItemStack result, int maxUses) {
        return noXp(new MerchantOffer(
                new ItemCost(ModArcheologyItems.ARTIFACT.get(), artifacts),
                Optional.empty(),
                result,
                maxUses,
                0,      // no trader XP
                0.0F)); // no price swing
    }

    /** Turns off the player XP reward for the offer. */
    private static MerchantOffer noXp(MerchantOffer offer) {
        ((MerchantOfferAccessor) offer).exfilcraft$setRewardExp(false);
        return offer;
    }

    // --- chunk ticket -------------------------------------------------------

    private static void holdTicket(ServerLevel raid, ChunkPos cp) {
        ServerChunkCache cc = raid.getChunkSource();
        // The PORTAL ticket keeps chunks within 4 of the trader loaded even without players
        // nearby.
        cc.addTicketWithRadius(TicketType.PORTAL, cp, TICKET_RADIUS);
    }

    private static void release(ServerLevel raid, State st) {
        // Removal must use the same type, chunk and radius as the ticket that was added.
        raid.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, st.chunk(), TICKET_RADIUS);
    }
}
