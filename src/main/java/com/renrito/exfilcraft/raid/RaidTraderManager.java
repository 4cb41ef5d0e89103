package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.mixin.AbstractVillagerAccessor;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.shop.DailyDeals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * The wandering trader of a raid map with {@link RaidMap#overworldContent()
 * overworld content} — one per raid dimension. It is kept persistent, calm and
 * invulnerable, its chunk is held loaded by a ticket, and a fresh one is
 * spawned at a deploy target if it goes missing.
 */
public final class RaidTraderManager {

    private RaidTraderManager() {}

    /** Entity tag — the one marker that identifies our trader. */
    public static final String TAG = "exfilcraft_raid_trader";

    /** Radius (chunks) of the ticket held around the trader. */
    private static final int TICKET_RADIUS = 4;

    /** The tracked trader: its UUID and the chunk its ticket is held on. */
    private record State(UUID uuid, ChunkPos chunk) {}

    /** Tracked trader per raid dimension. */
    private static final Map<ResourceKey<Level>, State> STATE = new ConcurrentHashMap<>();

    /** Forget all tracked traders. */
    public static void clearAll() {
        STATE.clear();
    }

    /** Forget the tracked trader of this raid dimension. */
    public static void clear(ServerLevel raid) {
        STATE.remove(raid.dimension());
    }

    /**
     * Tick the trader: discard duplicate tagged traders; keep the survivor
     * despawn-immune, persistent and calm with its chunk ticket held; and if
     * none exists while players are on the map, spawn a fresh one.
     */
    public static void tick(ServerLevel raid, RaidMap map) {
        // Do nothing while the feature is disabled or the map has no overworld content; no trader
        // is spawned or kept up then.
        if (!ExfilCraftConfig.RAID_TRADER_ENABLED.get()) return;
        if (!map.overworldContent()) return;

        List<? extends WanderingTrader> existing = raid.getEntities(
                EntityTypeTest.forClass(WanderingTrader.class),
                t -> t.isAlive() && t.entityTags().contains(TAG));
        // Only the first tagged trader found survives; every other tagged trader is discarded, so
        // a dimension never keeps more than one. Llamas share the tag but are not
        // WanderingTraders, so they are untouched.
        WanderingTrader keep = null;
        for (WanderingTrader t : existing) {
            if (keep == null) {
                keep = t;
            } else {
                t.discard(); // duplicate
            }
        }

        // With no tagged trader, fall back to the tracked UUID. If that entity is also gone or
        // dead, its ticket is released and the state dropped, which lets a new trader spawn below.
        State st = STATE.get(raid.dimension());
        if (keep == null && st != null) {
            if (raid.getEntity(st.uuid()) instanceof WanderingTrader live && live.isAlive()) {
                keep = live; // still tracked by UUID
            } else {
                // Release before removing the state: the state holds the chunk the ticket sits on.
                release(raid, st); // gone: drop its ticket
                STATE.remove(raid.dimension());
            }
        }

        if (keep != null) {
            // Re-assert every pass.
            keep.setDespawnDelay(Integer.MAX_VALUE);
            keep.setPersistenceRequired();
            RoamerAi.ensureCalm(keep);
            // The state records the trader's current chunk, so a later release removes the ticket
            // where the trader stands now.
            ChunkPos cp = keep.chunkPosition();
            STATE.put(raid.dimension(), new State(keep.getUUID(), cp));
            holdTicket(raid, cp);
            return;
        }
        // A missing trader is only replaced while players are on the map.
        if (raid.players().isEmpty()) return; // nobody to spawn it for

        spawn(raid);
    }

    /** The live tracked trader's block position, or null. */
    public static BlockPos traderPos(ServerLevel raid) {
        State st = STATE.get(raid.dimension());
        if (st == null) return null;
        // Null when nothing is tracked, or the tracked entity isn't loaded, isn't a trader, or is
        // dead.
        return raid.getEntity(st.uuid()) instanceof WanderingTrader t && t.isAlive()
                ? t.blockPosition() : null;
    }

    /** Spawn a new trader and its llamas at a deploy target. */
    private static void spawn(ServerLevel raid) {
        RandomSource rng = raid.getRandom();
        BlockPos target = RaidManager.pickDeployTarget(raid);
        int sx = target.getX(), sy = target.getY(), sz = target.getZ();

        // load the target chunk before spawning into it
        raid.getChunk(sx >> 4, sz >> 4);

        WanderingTrader t = EntityTypes.WANDERING_TRADER.create(raid, EntitySpawnReason.EVENT);
        if (t == null) return;
        // +0.5 centres the trader on the block. The yaw is random in [0, 360).
        t.snapTo(sx + 0.5D, sy, sz + 0.5D, rng.nextFloat() * 360.0F, 0.0F);
        t.setDespawnDelay(Integer.MAX_VALUE);
        t.setPersistenceRequired();
        t.setInvulnerable(true);
        t.addTag(TAG); // tagged before addFreshEntity
        ((AbstractVillagerAccessor) t).exfilcraft$setOffers(buildOffers(raid)); // seed the trades manually
        RoamerAi.ensureCalm(t);
        raid.addFreshEntity(t);

        spawnLlamas(raid, t, sx, sy, sz);

        // Same chunk the spawn loaded, so the ticket covers the spawn point.
        ChunkPos cp = new ChunkPos(sx >> 4, sz >> 4);
        holdTicket(raid, cp);
        STATE.put(raid.dimension(), new State(t.getUUID(), cp));
        ExfilCraft.LOGGER.info("Raid trader spawned at {},{},{} in {}",
                sx, sy, sz, raid.dimension().identifier());
    }

    /** Two tagged, invulnerable llamas leashed to it. */
    private static void spawnLlamas(ServerLevel raid, WanderingTrader trader,
                                    int sx, int sy, int sz) {
        RandomSource rng = raid.getRandom();
        int count = 2;
        for (int i = 0; i < count; i++) {
            TraderLlama llama = EntityTypes.TRADER_LLAMA.create(raid, EntitySpawnReason.EVENT);
            if (llama == null) continue;
            // Each llama lands 1 block below, at, or 1 block above the trader's centre on x and z,
            // e.g. x 100.5 gives 99.5, 100.5 or 101.5.
            llama.snapTo(sx + 0.5D + rng.nextInt(3) - 1, sy,
                    sz + 0.5D + rng.nextInt(3) - 1, rng.nextFloat() * 360.0F, 0.0F);
            llama.setPersistenceRequired();
            llama.setInvulnerable(true);
            llama.addTag(TAG); // tagged before addFreshEntity
            raid.addFreshEntity(llama);
            // Leashed only after both entities are in the level.
            llama.setLeashedTo(trader, true);
        }
    }

    private static void holdTicket(ServerLevel raid, ChunkPos cp) {
        ServerChunkCache cc = raid.getChunkSource();
        // Adding and removing must use the same ticket type, chunk and radius, or the removal
        // won't match the ticket.
        cc.addTicketWithRadius(TicketType.PORTAL, cp, TICKET_RADIUS);
    }

    private static void release(ServerLevel raid, State st) {
        raid.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, st.chunk(), TICKET_RADIUS);
    }

    /** The trader's fixed trade table plus the day's daily deals. */
    private static MerchantOffers buildOffers(ServerLevel raid) {
        RandomSource rng = raid.getRandom();
        MerchantOffers offers = new MerchantOffers();
        // Arguments are emerald cost, item, count and max uses. For example, the experience-bottle
        // offer below sells 8 bottles for 10 emeralds, at most 3 times.
        offers.add(offer(5, ModItems.RAID_MAP.get(), 1, 2));
        offers.add(offer(5, ModItems.RAID_COMPASS.get(), 1, 2));
        offers.add(offer(6, ModItems.TUNNEL_KEY.get(), 1, 4));
        offers.add(offer(3, Items.CLOCK, 1, 2));
        offers.add(offer(3, Items.COMPASS, 1, 2));
        offers.add(stackOffer(3, PotionContents.createItemStack(Items.POTION, Potions.HEALING), 4));
        offers.add(offer(8, Items.DIAMOND, 1, 3));
        offers.add(offer(6, Items.GOLDEN_APPLE, 1, 3));
        offers.add(offer(24, Items.ENCHANTED_GOLDEN_APPLE, 1, 1));
        offers.add(offer(10, Items.EXPERIENCE_BOTTLE, 8, 3));
        offers.add(offer(7, Items.ENDER_PEARL, 2, 3));
        offers.add(offer(4, Items.GOLDEN_CARROT, 6, 4));
        offers.add(offer(12, ModItems.AIR_DROP_FIREWORK_1.get(), 1, 1));
        offers.add(offer(24, ModItems.AIR_DROP_FIREWORK_2.get(), 1, 1));
        offers.add(offer(48, ModItems.AIR_DROP_FIREWORK_3.get(), 1, 1));
        // one daily deal per tier (see DailyDeals)
        MinecraftServer server = raid.getServer();
        // Without a server, only the fixed table is offered.
        if (server != null) {
            // Tiers 0, 1 and 2 each add one deal, each usable once.
            for (int tier = 0; tier < 3; tier++) {
                DailyDeals.Deal deal = DailyDeals.roll(server, tier, rng);
                offers.add(stackOffer(deal.cost(), deal.stack(), 1));
            }
        }
        return offers;
    }

    /** One trade with limited uses: emeralds in, an item out. */
    private static MerchantOffer offer(int emeralds, Item result, int count, int maxUses) {
        return stackOffer(emeralds, new ItemStack(result, count), maxUses);
    }

    /** As {@link #offer}, for a ready-made result stack. */
    private static MerchantOffer stackOffer(int emeralds, ItemStack result, int maxUses) {
        // There is no second cost and xp is 0. A 0 price multiplier keeps demand from moving the
        // emerald cost.
        MerchantOffer o = new MerchantOffer(
                new ItemCost(Items.EMERALD, emeralds),
                Optional.empty(), result, maxUses, /*xp*/ 0, /*priceMult*/ 0.0F);
        // these trades award no experience
        ((MerchantOfferAccessor) o).exfilcraft$setRewardExp(false);
        return o;
    }
}
