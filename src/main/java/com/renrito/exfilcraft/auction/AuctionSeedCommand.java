package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.item.UnidentifiedBookItem;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Schematics;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Stuffs the auction block with invented sellers for testing.
 *
 * <pre>
 *   /exfilcraft auction seed        24 test listings
 *   /exfilcraft auction seed 60     any count up to 200
 *   /exfilcraft auction clear       take back only the ones we made
 * </pre>
 *
 * <p>Seeded listings sell under fictional names such as Ashgrove and Bellweather.
 * The seller id is derived from the fictional name, so {@link #clear} only removes
 * seeded listings and never a listing posted by a real player.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class AuctionSeedCommand {

    private static final int DEFAULT_COUNT = 24;

    private AuctionSeedCommand() {}

    /** The invented seller names this lists under. Fictional on purpose. */
    private static final String[] SELLERS = {
            "Ashgrove", "Bellweather", "Corvid", "Duskrun", "Emberlin", "Farrow",
            "Grimsby", "Halloway", "Ironvale", "Juniper", "Kestrel", "Lockridge"
    };

    /** Common mob drops. */
    private static final Item[] DROPS = {
            Items.ROTTEN_FLESH, Items.BONE, Items.STRING, Items.SPIDER_EYE,
            Items.GUNPOWDER, Items.ENDER_PEARL, Items.BLAZE_ROD, Items.SLIME_BALL,
            Items.PHANTOM_MEMBRANE, Items.GHAST_TEAR, Items.MAGMA_CREAM,
            Items.LEATHER, Items.FEATHER, Items.SHULKER_SHELL
    };

    /** Things a seller may ask for instead of emeralds. */
    private static final Item[] CURRENCIES = {
            Items.DIAMOND, Items.NETHERITE_INGOT, Items.ANCIENT_DEBRIS,
            Items.GOLD_INGOT, Items.IRON_INGOT, Items.EMERALD_BLOCK, Items.DIAMOND_BLOCK,
            Items.AMETHYST_SHARD
    };

    /**
     * Cached once, because values() returns a fresh array on every call.
     */
    private static final GearTier[] TIERS = GearTier.values();

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("auction")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("seed")
                                .executes(ctx -> seed(ctx.getSource(), DEFAULT_COUNT))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 200))
                                        .executes(ctx -> seed(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "count")))))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clear(ctx.getSource())))));
    }

    private static int seed(CommandSourceStack src, int count) {
        if (!AuctionManager.enabled()) {
            src.sendFailure(Component.literal(
                    "The auction house is turned off in the config, so nothing would be able to open this."));
            return 0;
        }

        MinecraftServer server = src.getServer();
        ServerLevel level = server.overworld();
        AuctionData data = AuctionData.get(server);
        RandomSource rng = level.getRandom();

        long now = System.currentTimeMillis();
        // Converts the config's hours to milliseconds in long arithmetic. For example, 48 hours
        // gives 48 × 3,600,000 = 172,800,000 ms.
        long life = (long) ExfilCraftConfig.AUCTION_LISTING_HOURS.get() * 60L * 60L * 1000L;

        int made = 0;
        for (int i = 0; i < count; i++) {
            ItemStack goods = rollGoods(level, rng);
            // Skipped rolls still use up an iteration, so the number made can be below count.
            if (goods.isEmpty()) {
                continue; // Not allowed on the auction.
            }
            String seller = SELLERS[rng.nextInt(SELLERS.length)];
            List<PriceTerm> price = rollPrice(level, rng);

            // Leave some listings pricing-by-offer, and some for buy-now, so both
            // buttons on the trade screen have something to show.
            boolean offers = price.isEmpty() || rng.nextInt(3) == 0;
            // Approval is only rolled for priced listings, one in four of them.
            boolean approval = !price.isEmpty() && rng.nextInt(4) == 0;

            // Age is skewed young, so most listings are fresh and a few are
            // drifting toward their expiry.
            long age = (long) (rng.nextFloat() * rng.nextFloat() * life * 0.9f);

            // Creation and expiry are both shifted back by the same age, so expiry minus creation
            // is always exactly one full lifetime.
            data.add(new AuctionData.Listing(
                    UUID.randomUUID(), sellerId(seller), seller,
                    goods, price, offers, approval,
                    now - age, now + life - age,
                    List.of(), Optional.empty()));
            made++;
        }

        int total = made;
        src.sendSuccess(() -> Component.literal("Seeded " + total + " auction listing"
                + (total == 1 ? "" : "s") + " from invented sellers. "
                + "Clear them with /exfilcraft auction clear."), true);
        ExfilCraft.LOGGER.info("Auction: seeded {} test listing(s)", total);
        // The command result is the number actually made, which can be 0.
        return made;
    }

    private static int clear(CommandSourceStack src) {
        AuctionData data = AuctionData.get(src.getServer());

        // Copy first: removing while iterating would fault the list.
        List<AuctionData.Listing> doomed = new ArrayList<>();
        for (AuctionData.Listing l : data.listings()) {
            if (isSeeded(l)) {
                doomed.add(l);
            }
        }
        for (AuctionData.Listing l : doomed) {
            data.remove(l);
        }

        int n = doomed.size();
        src.sendSuccess(() -> Component.literal("Removed " + n + " seeded listing"
                + (n == 1 ? "" : "s") + ". Real players' listings were left alone."), true);
        return n;
    }

    /**
     * Seeded listings carry a seller id derived deterministically from a fictional
     * name.
     */
    private static boolean isSeeded(AuctionData.Listing listing) {
        for (String name : SELLERS) {
            if (sellerId(name).equals(listing.seller())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stable, name-based (version 3) UUID for a fictional seller.
     */
    private static UUID sellerId(String name) {
        // A name-based UUID is the same on every run, which is how clear recognises seeded
        // listings across restarts. Changing this prefix, or renaming an entry in SELLERS, leaves
        // earlier seeded listings unrecognised, so clear no longer removes them.
        return UUID.nameUUIDFromBytes(("exfilcraft:seeded-seller:" + name)
                .getBytes(StandardCharsets.UTF_8));
    }

    // --- rolls ------------------------------------------------------------

    /**
     * What we are selling. Mostly gear, with books and sealed schematics mixed in.
     * Anything the auction rules refuse comes back empty.
     */
    private static ItemStack rollGoods(ServerLevel level, RandomSource rng) {
        GearTier tier = TIERS[rng.nextInt(TIERS.length)];
        // Weapon 30%, armour 25%, tool 15%, ranged 10%, book 10%, sealed schematic 10%.
        int roll = rng.nextInt(100);

        ItemStack out;
        if (roll < 30) {
            out = GearRoll.rollGuaranteed(level, rng, tier, GearRoll.Kind.WEAPON);
        } else if (roll < 55) {
            out = GearRoll.rollGuaranteed(level, rng, tier, GearRoll.Kind.ARMOUR);
        } else if (roll < 70) {
            out = GearRoll.rollGuaranteed(level, rng, tier, GearRoll.Kind.TOOL);
        } else if (roll < 80) {
            out = GearRoll.rollGuaranteed(level, rng, tier, GearRoll.Kind.RANGED);
        } else if (roll < 90) {
            out = book(rng);
        } else {
            out = Schematics.sealed(scope(rng), 1 + rng.nextInt(3));
        }
        return AuctionRules.sellable(out) ? out : ItemStack.EMPTY;
    }

    /**
     * What the seller wants back. Weighted toward emeralds, but barter listings
     * ask for materials or gear.
     */
    private static List<PriceTerm> rollPrice(ServerLevel level, RandomSource rng) {
        List<PriceTerm> out = new ArrayList<>(2);
        // Emeralds 46%, other currency 24%, gear 14%, nothing 16%.
        int roll = rng.nextInt(100);

        if (roll < 46) {
            // Plain emeralds, sometimes with a side order of gear.
            out.add(PriceTerm.of(new ItemStack(Items.EMERALD, 1 + rng.nextInt(64))));
            if (rng.nextInt(4) == 0) {
                out.add(gearTerm(level, rng));
            }
        } else if (roll < 70) {
            // Materials instead of coin.
            ItemStack want = new ItemStack(CURRENCIES[rng.nextInt(CURRENCIES.length)]);
            // The count is 1 to 16, capped by stack size. For a 64-stack item this gives 1..16. An
            // item that stacks to 1 gets nextInt(1) = 0, so a count of 1.
            want.setCount(1 + rng.nextInt(Math.min(16, want.getMaxStackSize())));
            out.add(PriceTerm.of(want));
        } else if (roll < 84) {
            // Gear, sometimes with emeralds on top.
            PriceTerm gear = gearTerm(level, rng);
            if (!gear.isEmpty()) {
                out.add(gear);
                if (rng.nextInt(3) == 0) {
                    out.add(PriceTerm.of(new ItemStack(Items.EMERALD, 1 + rng.nextInt(32))));
                }
            }
        }
        // The remaining ~16% ask for nothing at all, which makes an offers-only
        // listing.

        out.removeIf(PriceTerm::isEmpty);
        return out;
    }

    /**
     * A piece of gear as a payment term, fully repaired. One in three carries extra
     * conditions on the term.
     */
    private static PriceTerm gearTerm(ServerLevel level, RandomSource rng) {
        GearTier tier = TIERS[rng.nextInt(TIERS.length)];
        ItemStack want = GearRoll.rollGuaranteed(level, rng, tier,
                rng.nextBoolean() ? GearRoll.Kind.WEAPON : GearRoll.Kind.ARMOUR);
        if (want.isEmpty()) {
            return PriceTerm.of(ItemStack.EMPTY);
        }
        want.setDamageValue(0);

        if (rng.nextInt(3) != 0) {
            return PriceTerm.of(want);
        }
        int[] rungs = {25, 50, 75, 100};
        // Second argument is one of 25, 50, 75 or 100; third is -1 half the time, otherwise 0..3.
        return new PriceTerm(want, rungs[rng.nextInt(rungs.length)],
                rng.nextBoolean() ? -1 : rng.nextInt(4), 0);
    }

    private static ItemStack book(RandomSource rng) {
        UnidentifiedBookItem item;
        // Each book is chosen one time in three; case 0 falls to the default.
        switch (rng.nextInt(3)) {
            case 1 -> item = ModItems.UNIDENTIFIED_BOOK_2.get();
            case 2 -> item = ModItems.UNIDENTIFIED_BOOK_3.get();
            default -> item = ModItems.UNIDENTIFIED_BOOK_1.get();
        }
        return new ItemStack(item);
    }

    private static BenchScope scope(RandomSource rng) {
        BenchScope[] usable = {BenchScope.WEAPON, BenchScope.TOOL, BenchScope.ARMOR, BenchScope.BOW};
        return usable[rng.nextInt(usable.length)];
    }
}
